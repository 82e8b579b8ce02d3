/*
 * Reads a lottery-result response: when TagCode is 0, the "value" field is parsed as a JSON array
 * of objects whose "boom", "draw", "end", "fail", "star" and "win" strings are copied into public
 * fields. A JSONException makes parse return -1; a nonzero TagCode leaves the fields as they were.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryResultParser extends ResponseParser {

	private String keyName;
	private String valueName;
	private String describeName;
	private String versionName;
	
	public String boom;
	public String draw;
	public String end;
	public String fail;
	public String star;
	public String win;
	
	private String boomName;
	private String drawName;
	private String endName;
	private String failName;
	private String starName;
	private String winName;
	
	public LotteryResultParser(){
		keyName = "key";
		valueName = "value";
		describeName = "describe";
		versionName = "version";
		
		boomName = "boom";
		drawName = "draw";
		endName = "end";
		failName = "fail";
		starName = "star";
		winName = "win";
	}
	
	@Override
	public long parse(String jsonString) {
		long tagCode = -1;
		
		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tagCodeStr = json.getString("TagCode");
				if (tagCodeStr != null) {
					tagCode = Long.parseLong(tagCodeStr);
				}
				
				if (tagCode == 0) {
					String propsListStr = getString(valueName);
					
					if(!TextUtils.isEmpty(propsListStr)){
						JSONArray array = new JSONArray(propsListStr);
						if(array != null){
							JSONObject propJson = null;
							// Every element overwrites all six fields, so only the last object's
							// values survive; optString returns "" for a key the object lacks, so
							// a missing key clears the earlier value rather than keeping it.
							for(int i = 0; i < array.length(); i++){
								propJson = array.getJSONObject(i);
								if(propJson != null){
									boom = propJson.optString(boomName);
									draw = propJson.optString(drawName);
									end = propJson.optString(endName);
									fail = propJson.optString(failName);
									star = propJson.optString(starName);
									win = propJson.optString(winName);
								}
							}
						}
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tagCode = -1;
		}
		return tagCode;
	}

}
