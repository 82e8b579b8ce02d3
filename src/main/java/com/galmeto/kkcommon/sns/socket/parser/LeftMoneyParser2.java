/*
 * Reads leftMoney as a long when parse() runs, 0 when absent, and returns it through getLeftMoney.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class LeftMoneyParser2 extends BaseJsonParser {
    private long leftMoney;

    public LeftMoneyParser2(JSONObject json) {
		super(json);
	}

	public void parse() {
    	leftMoney = json.optLong("leftMoney");
	}
    
    public long getLeftMoney() {
    	return leftMoney;
    }
}
