/*
 * Parses a reply whose "res" field holds a numeric status string, and returns that status. Only
 * when the status is 0 and a "data" array exists is one AdInfo created, then fed each non-null
 * array entry in order. For example, "res":"0" with two entries makes one AdInfo and calls
 * parseFromJson twice.
 */
package com.galmeto.kk.http.parser;

import com.galmeto.kk.struct.AdInfo;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataListParser extends ResponseParser {
	public AdInfo items;

	@Override
	public long parse(String json) {
		long tag = -1;
		try {
			this.json= new JSONObject(json);
			if(this.json.has("res")) {
				String code = this.json.getString("res");
				tag = code != null ? Long.parseLong(code):-1;
				if(tag == 0 && this.json.has("data")) {
					JSONArray infos = this.json.getJSONArray("data");
					if(infos != null) {
						items = new AdInfo();
						for(int i=0; i < infos.length(); i++) {
							JSONObject infoJson = infos.getJSONObject(i);
							if(infoJson != null) {
								items.parseFromJson(infoJson);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

}
