/*
 * parse() reads pkId through BaseJsonParser.getLong; until it is called the field stays 0.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PkIdParser extends BaseJsonParser {
    public PkIdParser(JSONObject json) {
        super(json);
    }

    public long pkId;

    public void parse() {
        pkId = getLong("pkId");
    }

    public void onParsed() {
    }
}
