/*
 * Reads the isRedPoint flag when TagCode is 0. isRedPoint() is true only for the exact value 1,
 * and optInt turns a missing flag into 0, which reads as false.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONObject;

/**
 * 
 * 解析 isRedPoint 标志
 * 
 */
public class RedPointParser extends ResponseParser {
	private int redPoint;
	
	public boolean isRedPoint() {
		return (redPoint == 1) ? true : false;
	}

	@Override
	public long parse(String jsonStr) {
		long filterCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String strCode = json.getString("TagCode");
				if (strCode != null) {
					filterCode = Long.parseLong(strCode);
				}
				if (filterCode == 0) {// TagCode=0 为成功
					redPoint = json.optInt("isRedPoint");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			filterCode = -1;
		}
		return filterCode;

	}
}
