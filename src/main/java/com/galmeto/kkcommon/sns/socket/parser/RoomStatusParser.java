/*
 * parse() reads reason and roomSource, 0 when missing, and desc with an explicit null fallback, so
 * a missing desc stays null rather than "".
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class RoomStatusParser extends BaseJsonParser {
    public RoomStatusParser(JSONObject json) {
        super(json);
    }

    public int reason;
    public int roomSource;
    public String desc;

    public void parse() {
        reason = json.optInt("reason");
        roomSource = json.optInt("roomSource");
        desc = json.optString("desc", null);
    }

    public void onParsed() {

    }
}
