/*
 * Parses a response holding lastReadTime: a nonzero TagCode is returned as is, otherwise
 * lastReadTime is stored and 0 is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONObject;

public class LastReadTimeParser extends ResponseParser {
	public long lastReadTime;

	@Override
	public long parse(String jsonString) {
		long TagCode = -1;
		try {
			json = new JSONObject(jsonString);
			if(json.has("TagCode")) {
				String sTagCode = json.getString("TagCode");
				if(sTagCode != null) {
					TagCode = Long.parseLong(sTagCode);
				}
				if (TagCode != 0) {
					return TagCode;
				}
				if (json.has("lastReadTime")) {
					lastReadTime = json.optLong("lastReadTime");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when TagCode is missing or an exception is caught, so those cases report 0
		// as well.
		return 0;
	}
}
