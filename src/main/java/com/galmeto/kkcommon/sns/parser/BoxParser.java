/*
 * Parses a response whose TagCode is 0 into a FileInfo, using its fields as slots: "key" goes to
 * name, "value" to path, "describe" to mimeType and "version" to size. parse then calls
 * applyBoxFlags, which reads path as a JSON array and copies "boxWait" into md5 and "boxOpen" into
 * url. A JSONException thrown while parsing the response makes parse return -1.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.FileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxParser extends ResponseParser{
	
	private FileInfo boxInfo;
	
	public FileInfo getBoxInfo() {
		return boxInfo;
	}

	private String keyName;
	private String valueName;
	private String describeName;
	private String versionName;
	
	private String boxWaitName;
	private String boxOpenName;
	
	public BoxParser(){
		keyName = "key";
		valueName = "value";
		describeName = "describe";
		versionName = "version";
		
		boxWaitName = "boxWait";
		boxOpenName = "boxOpen";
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
				
				// A nonzero or missing TagCode leaves boxInfo as it was, so getBoxInfo can return
				// an earlier result, or null before any success.
				if (tagCode == 0) {
					boxInfo = new FileInfo();
					boxInfo.name = getString(keyName);
					boxInfo.path = getString(valueName);
					boxInfo.mimeType = getString(describeName);
					boxInfo.size = getLong(versionName);
					applyBoxFlags();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tagCode = -1;
		}
		return tagCode;
	}
	
	public void applyBoxFlags(){
		// 从value数组中读取boxWait、boxOpen
		if(boxInfo == null || TextUtils.isEmpty(boxInfo.path)) {
			return;
		}
		
		try{
			JSONArray array = new JSONArray(boxInfo.path);
			if(array != null){
				JSONObject itemJson = null;
				// Each element is checked for both keys and later elements overwrite earlier ones,
				// so with [{"boxWait":"a"},{"boxWait":"b"}] md5 ends as "b". If an element fails
				// to parse, the values already copied stay.
				for(int i = 0; i < array.length(); i++){
					itemJson = array.getJSONObject(i);
					if(itemJson != null){
						
						if(itemJson.has(boxWaitName)) {
							boxInfo.md5 = itemJson.optString(boxWaitName);
						}
						
						if(itemJson.has(boxOpenName)) {
							boxInfo.url = itemJson.optString(boxOpenName);
						}
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	
	}

}
