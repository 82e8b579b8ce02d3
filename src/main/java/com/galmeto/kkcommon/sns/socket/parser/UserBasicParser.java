/*
 * Reads userId and nickname in the constructor, so both are set at construction; parse and reset
 * do nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class UserBasicParser extends BaseJsonParser {


    public long userId;
    public String nickname;

    public UserBasicParser(JSONObject json) {
        super(json);
        userId = getLong("userId");
        nickname = getString("nickname");
    }


    public void parse() {

    }

    public void reset() {
    }
}
