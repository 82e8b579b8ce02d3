/*
 * Fills one HotRoomInfo with a room's id, score and position, plus those of the room ranked before
 * it, when TagCode is 0. parse returns that code, and callers read roomInfo directly.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.HotRoomInfo;

import org.json.JSONObject;

public class HotRoomInfoParser extends ResponseParser {

    private final String tag = "HotRoomInfoParser";

    private final String roomIdKey = "roomId";
    private final String scoreKey = "score";
    private final String positionKey = "position";
    private final String preRoomIdKey = "preRoomId";
    private final String preScoreKey = "preScore";
    private final String prePositionKey = "prePosition";

    public String message = "";
    /**
     * Created in the constructor and overwritten field by field on each successful parse.
     */
    public HotRoomInfo roomInfo;

    public HotRoomInfoParser() {
        roomInfo = new HotRoomInfo();
    }

    @Override
    public long parse(String jsonStr) {

        Logger.info(tag, "jsonStr->" + jsonStr);

        long response = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String res = json.getString("TagCode");
                if (res != null)
                    response = Long.parseLong(res);
            }
            if (response == 0) {

                if (roomInfo != null) {
                    // optLong and optInt give 0 for absent keys, so a missing preRoomId reads as
                    // room 0.
                    roomInfo.roomId = json.optLong(roomIdKey);
                    roomInfo.score = json.optLong(scoreKey);
                    roomInfo.position = json.optInt(positionKey);
                    roomInfo.preRoomId = json.optLong(preRoomIdKey);
                    roomInfo.preScore = json.optLong(preScoreKey);
                    roomInfo.prePosition = json.optInt(prePositionKey);
                }
            }
        } catch (Exception e) {
            // Any exception comes from the JSON text or from TagCode parsing, before response is
            // assigned, so the result is -1.
            e.printStackTrace();
        }

        return response;

    }

}
