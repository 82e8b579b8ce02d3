package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

/**
 * A lucky-draw result in the room: who won, the gift and how many times it hit.
 */
public class RoomLuckParser extends BaseJsonParser {
    private long userId;
    private String nickname;
    private String giftName;
    private int hitTimes;

    public RoomLuckParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userId = getLong("userId");
        nickname = getString("nickname");
        giftName = getString("giftName");
        hitTimes = getInt("hitTimes");
    }
}
