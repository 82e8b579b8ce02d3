/*
 * Reads a quit flag, game id, seat id and RoomNode details from a response whose TagCode is 0. It
 * returns that code, or -1 after any exception. roomInfo arrives as a nested JSON string that
 * JsonParser2.parseRoomNode turns into a RoomNode, with an empty second argument. Callers read the
 * public fields directly.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONObject;

public class RoomInfoParser extends ResponseParser {
    private final String quitKey = "isQuit";
    public boolean quit;
    private final String gameIdKey = "gameId";
    public int gameId;
    private final String seatIdKey = "seatId";
    public int seatId;
    private final String roomInfoKey = "roomInfo";
    public RoomNode roomInfo;

    public RoomInfoParser() {

    }

    @Override
    public long parse(String jsonStr) {

        long response = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String res = json.getString("TagCode");
                if (res != null)
                    response = Long.parseLong(res);
                if (response == 0) {
                    // Uses the inherited getBoolean and getInt helpers, so values for absent keys
                    // come from ResponseParser.
                    quit = getBoolean(quitKey);
                    gameId = getInt(gameIdKey);
                    seatId = getInt(seatIdKey);
                    String roomInfoString = getString(roomInfoKey);
                    // Skipped when roomInfo is absent or empty, which leaves the previous
                    // roomInfo, or null on a fresh parser.
                    if (!TextUtils.isEmpty(roomInfoString)) {
                        JSONObject roomInfoObject = new JSONObject(roomInfoString);
                        if (roomInfoObject != null) {
                            roomInfo = JsonParser2.parseRoomNode(roomInfoObject, "");
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Covers invalid JSON, a non-numeric TagCode and a roomInfo string that is not a JSON
            // object.
            e.printStackTrace();
            response = -1;
        }
        return response;

    }

}
