/*
 * Reads the integer "pmc" field for getPmc; optInt gives 0 when the field is missing or not
 * numeric.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PmcParser extends BaseJsonParser {
    private int pmc;

    public PmcParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        pmc = json.optInt("pmc");
    }

    public int getPmc() {
        return pmc;
    }
}
