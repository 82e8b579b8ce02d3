/*
 * Reads a room id and a medal list from a response whose TagCode is 0, passing the medalList
 * string to JsonParser2.parseMedalList with true as its second argument. parse returns the code,
 * and getMedals and getRoomId expose the results.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class MedalListParser extends ResponseParser {

    private final String medalListKey = "medalList";
    private final String roomIdKey = "roomId";
    /**
     * Null until a successful response contains medalList.
     */
    private ArrayList<UserMedal> medals;
    /**
     * Keeps 0, or a previous call's value, when roomId is absent.
     */
    private long roomId = 0;

    @Override
    public long parse(String jsonString) {
        long response = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                if (tag != null) {
                    response = Long.parseLong(tag);
                }
                if (response == 0) {
                    if (json.has(roomIdKey)) {
                        // getLong throws if the value is not numeric. The catch then leaves
                        // response at 0 and medals unset.
                        roomId = json.getLong(roomIdKey);
                    }
                    if (json.has(medalListKey)) {
                        String list = json.getString(medalListKey);
                        if (list != null) {
                            medals = JsonParser2.parseMedalList(list, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // response is not reset here, so a failure after a TagCode of 0 still returns 0.
            e.printStackTrace();
        }
        return response;
    }

    public ArrayList<UserMedal> getMedals() {
        return medals;
    }

    public long getRoomId() {
        return roomId;
    }
}
