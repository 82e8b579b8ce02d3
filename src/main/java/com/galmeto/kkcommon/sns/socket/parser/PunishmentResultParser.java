/*
 * parse() logs the raw message and reads code through BaseJsonParser.getInt; until it is called
 * code stays 0.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class PunishmentResultParser extends BaseJsonParser {

    private static final String tag = PunishmentResultParser.class.getSimpleName();

    public PunishmentResultParser(JSONObject json) {
        super(json);
    }

    public int code;
    public void parse() {
        Logger.info(tag, "jo : " + json);
        code = getInt("code");
    }
}
