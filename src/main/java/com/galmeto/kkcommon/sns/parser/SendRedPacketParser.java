/*
 * Reads the money value from a send red packet response when TagCode is 0 and exposes it through
 * getMoney().
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketParser extends ResponseParser {

	private final String TAG = "SendRedPacketParser";
	private final String moneyKey = "money";
	private long money;
	
	public long getMoney() {
		return money;
	}

	@Override
	public long parse(String jsonStr) {
		Logger.info(TAG, "jsonStr->" + jsonStr);
		long tagCode = -1;
	
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String strCode = getString("TagCode");
				// An empty TagCode keeps -1. A non-numeric one throws NumberFormatException, which
				// the JSONException handler does not catch.
				if (!TextUtils.isEmpty(strCode)) {
					tagCode = Long.parseLong(strCode);
				}
			}
			
			if(tagCode == 0){
				money = getLong(moneyKey);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			tagCode = -1;
		}
		return tagCode;
	}
}
