package com.galmeto.pay.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONObject;

/**
 * Reads the user's balance after a top-up. money keeps the server's text, so the caller decides
 * how to compare it.
 */
public class BalanceParser extends ResponseParser {

    public String money;

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. money is read for code 0.
     */
    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                code = Long.parseLong(json.getString("TagCode"));
                if (code == 0) {
                    money = getString("money");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
