/*
 * Parses a coupon response by reading TagCode into the return value and, only when it is 0,
 * copying usedCount, totalCount, originalPrice and nowPrice into the public fields; keys that are
 * absent leave those fields at their previous values.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfoParser extends ResponseParser {
	public long usedCount;
	public long totalCount;
	public long nowPrice;
	public long originalPrice;

	@Override
	public long parse(String jsonString) {
		// Stays -1 when TagCode is absent or a JSONException is caught.
		long lRet = -1;
		try {
			json = new JSONObject(jsonString);
			if(json.has("TagCode")) {
				String sTagCode = json.getString("TagCode");
				if(sTagCode != null) {
					lRet = Long.parseLong(sTagCode);
				}
				if (lRet == 0) {
					if (json.has("usedCount")) {
						usedCount = json.getLong("usedCount");
					}
					if (json.has("totalCount")) {
						totalCount = json.getLong("totalCount");
					}
					if (json.has("originalPrice")) {
						originalPrice = json.getLong("originalPrice");
					}
					if (json.has("nowPrice")) {
						nowPrice = json.getLong("nowPrice");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lRet;
	}
}
