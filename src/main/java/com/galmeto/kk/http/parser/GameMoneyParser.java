package com.galmeto.kk.http.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONObject;

/**
 * Returns the numeric "TagCode" string as the status and stores "gameMoney", read through the base
 * getLong, for getGameMoney. Without TagCode, the balance is left unchanged and -1 is returned.
 */
public class GameMoneyParser extends ResponseParser {

	private long gameMoney;

	public long getGameMoney() {
		return gameMoney;
	}

	@Override
	public long parse(String json) {
		long tag = -1;
		try {
			this.json = new JSONObject(json);
			if (this.json.has("TagCode")) {
				String code = this.json.getString("TagCode");
				tag = code != null ? Long.parseLong(code) : -1;
				gameMoney = getLong("gameMoney");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

}
