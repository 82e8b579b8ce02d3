package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

/**
 * The room owner's online state from "state" (-1 when absent).
 */
public class RoomStateParser extends BaseJsonParser {
    private int state = -1;

    public RoomStateParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        state = getInt("state");
    }

    public int getState() {
        return state;
    }
}
