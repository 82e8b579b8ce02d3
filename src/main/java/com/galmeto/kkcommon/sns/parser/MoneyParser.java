/*
 * Reads a balance response: money and the horn type, sent under "state", are updated only when
 * TagCode is 0. getLeftMoney returns the same value as getMoney, and getState2 the same as
 * getHornType.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyParser extends ResponseParser {

	private final String moneyKey = "money";
	private final String stateKey = "state";

	private long money;

	private int hornType;

	public long getMoney() {
		return money;
	}

	public int getState2() {
		return hornType;
	}

	/**
	 * The horn type is sent under "state".
	 */
	public int getHornType() {
		return hornType;
	}

	public long getLeftMoney() {
		return money;
	}

	@Override
	public long parse(String jsonString) {
		long code = -1;

		try {
			json = new JSONObject(jsonString);

			if (json.has("TagCode")) {
				String tagCodeStr = getString("TagCode");
				if (!TextUtils.isEmpty(tagCodeStr)) {
					code = Long.parseLong(tagCodeStr);
				}
			} else {
				// Without TagCode nothing is read and -1 is returned; an empty TagCode string also
				// leaves code at -1, so the fields below are skipped.
				return code;
			}
			if (code == 0) {
				// money changes only when the key is present. hornType is read on every success.
				if (json.has(moneyKey)) {
					money = getLong(moneyKey);
				}
				hornType = getInt(stateKey);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code;
	}

}
