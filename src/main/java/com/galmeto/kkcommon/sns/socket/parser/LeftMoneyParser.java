/*
 * Reads the "leftMoney" value from a socket message; a missing or non-numeric field yields 0
 * through optLong.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class LeftMoneyParser extends BaseJsonParser {
    private long leftMoney;

    public LeftMoneyParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        leftMoney = json.optLong("leftMoney");
    }

    public void afterParse() {
    }

}
