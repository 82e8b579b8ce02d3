/*
 * Reads TagCode and the "goldCoin" balance; goldCoin is read whatever TagCode holds, and a parse
 * failure leaves it at its previous value.
 */
package com.galmeto.kkcommon.sns.parser;

import org.json.JSONObject;

public class GoldCoinParser extends ResponseParser {

	public long goldCoin;
	
	public GoldCoinParser(){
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
				goldCoin = getLong("goldCoin");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagCode;
	}
}
