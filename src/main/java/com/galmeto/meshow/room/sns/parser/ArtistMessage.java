package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

/**
 * A message about a guest artist on stage (tags 10010395 and 10010396). data is the message's
 * "data" object, which the rank and gift managers read.
 */
public class ArtistMessage extends BaseJsonParser {
    public JSONObject data;

    public ArtistMessage(JSONObject json) {
        super(json);
    }

    public void parse() {
        data = json.optJSONObject("data");
    }
}
