/*
 * Keeps the reply text as given and returns 0; toJsonObject parses it again on each call and gives
 * null when it is not a JSON object.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class RawJsonParser extends ResponseParser {
	
	String rawJson;
	
	@Override
	public long parse(String jsonStr) {
		rawJson = jsonStr;
		return 0;
	}
	
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(rawJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
