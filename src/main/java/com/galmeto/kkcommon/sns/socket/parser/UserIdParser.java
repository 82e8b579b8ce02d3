/*
 * Reads the userId field of a socket message into a public long when parse runs.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class UserIdParser extends BaseJsonParser {
    public long userId;

    public UserIdParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userId = getLong("userId");
    }
}
