/*
 * Reads the TagCode and, when it is 0, the pictureId field; getJson() hands callers the parsed
 * response so they can read any other field themselves.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONObject;

public class PictureParser extends ResponseParser {

	private int pictureId;

	@Override
	public long parse(String jsonStr) {
		long filterCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String strCode = json.getString("TagCode");
				if (strCode != null) {
					filterCode = Integer.parseInt(strCode);
				}
				switch ((int) filterCode) {
				case 0:
					pictureId = getInt("pictureId");
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			// The exception is only printed, so filterCode keeps its last assigned value.
			e.printStackTrace();
		}
		return filterCode;
	}

	public JSONObject getJson() {
		return json;
	}
}
