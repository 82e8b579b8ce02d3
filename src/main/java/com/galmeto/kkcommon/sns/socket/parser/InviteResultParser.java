/*
 * parse() copies inviteId and code from the message, using 0 for any key that is missing; the
 * constructor reads nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class InviteResultParser extends BaseJsonParser {
    public InviteResultParser(JSONObject json) {
        super(json);
    }

    public long inviteId;
    public int code;

    public void onParsed() {

    }

    public void parse() {
        inviteId = json.optLong("inviteId");
        code = json.optInt("code");
    }
}
