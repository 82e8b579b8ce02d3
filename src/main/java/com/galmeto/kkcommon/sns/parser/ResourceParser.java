/*
 * Reads a resource response: resId is taken only when TagCode is 0, and getJsonObject exposes the
 * last parsed JSON to callers.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONObject;

public class ResourceParser extends ResponseParser {

	private int resId;
	
	public int getResId() {
		return resId;
	}
	
	public JSONObject getJsonObject() {
		return json;
	}
	
	@Override
	public long parse(String jsonString) {
		// Kept as int and widened on return; a TagCode beyond int range throws, and the catch
		// leaves -1.
		int tagCode = -1;
		
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tagCodeStr = json.getString("TagCode");
				if (tagCodeStr != null) {
					tagCode = Integer.parseInt(tagCodeStr);
				}
				
				if (tagCode == 0){	
					resId = getInt("resId");
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return tagCode;
	}

}
