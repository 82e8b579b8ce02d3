/*
 * Reads the isFanFeedBack flag into the public fanFeedBack field and returns a status: a non-zero
 * TagCode is returned as it is, 0 means the flag was read, and an absent flag returns the TagCode,
 * which is -1 when TagCode is missing too.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONObject;

/**
 * 
 * 解析 isFanFeedBack 标志
 * 
 */
public class FanFeedBackParser extends ResponseParser {
	public int fanFeedBack;

	@Override
	public long parse(String jsonStr) {
		long filterCode = 0;
		try {
			json = new JSONObject(jsonStr);
			long tagCode;
			if (json.has("TagCode")) {
				String strCode = json.getString("TagCode");
				if (strCode != null) {
					tagCode = Long.parseLong(strCode);
				} else {
					tagCode = -1;
				}
				if (tagCode != 0) {
					return tagCode;
				}
			} else {
				tagCode = -1;
			}
			if (json.has("isFanFeedBack")) {
				fanFeedBack = getInt("isFanFeedBack");
			} else {
				filterCode = tagCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			filterCode = -1;
		}
		return filterCode;
	}

}
