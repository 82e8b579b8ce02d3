/*
 * Reads the room's user and guest counts from a socket message. optInt makes each 0 when missing
 * or not numeric, and parse must run before the getters.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class RoomCountParser extends BaseJsonParser {
    private int userCount;
    private int guestCount;

    public RoomCountParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userCount = json.optInt("userCount");
        guestCount = json.optInt("guestCount");
    }

    public int getUserCount() {
        return userCount;
    }

    public int getGuestCount() {
        return guestCount;
    }
}
