package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

/**
 * A room text event: its type, a value and the text to show.
 */
public class RoomCountParser extends BaseJsonParser {
    private int type;
    private int value;
    private String text;

    public RoomCountParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        type = getInt("type");
        value = getInt("value");
        text = getString("text");
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
