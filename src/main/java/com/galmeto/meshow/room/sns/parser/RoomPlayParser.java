package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

/**
 * A play-state message; the room only acknowledges it, so nothing is kept past release().
 */
public class RoomPlayParser extends BaseJsonParser {
    private int state;

    public RoomPlayParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        state = getInt("state");
    }

    public void release() {
        json = null;
    }
}
