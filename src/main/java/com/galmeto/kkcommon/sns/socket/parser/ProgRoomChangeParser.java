/*
 * parse() logs the message and copies its room-change keys into the public fields, using 0 for
 * missing numbers.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgRoomChangeParser extends BaseJsonParser {

    private final String tag = "ProgRoomChangeParser";

    public long upActorId, downActorId, carouselRoomId;
    public int roomSource, screenType;
    public String roomName;

    public ProgRoomChangeParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        Logger.info(tag, "ProgRoomChangeParser  parse jo = "+json);
        upActorId = json.optLong("upActorId");
        downActorId = json.optLong("downActorId");
        carouselRoomId = json.optLong("carouseRoomId");
        screenType = json.optInt("screenType");
        roomSource = json.optInt("roomSource");
        try {
            // getString throws when roomName is missing; it runs last, so the catch leaves
            // roomName null while the fields above are already set.
            roomName = json.getString("roomName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
