package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of a city's rooms: the rooms under "roomList" and the total under "roomTotal".
 */
public class ProfileParser extends ResponseParser {

    public ArrayList<RoomNode> rooms = new ArrayList<>();
    public int roomTotal;

    /**
     * Returns TagCode, or -1 when it is absent or the text is not JSON. The fields are read for
     * code 0 only.
     */
    @Override
    public long parse(String jsonString) {
        long code = -1;
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                code = Long.parseLong(json.getString("TagCode"));
                if (code == 0) {
                    roomTotal = getInt("roomTotal");
                    if (json.has("roomList")) {
                        rooms.addAll(JsonParser2.parseRoomNodes(json.getString("roomList"), getString("pathPrefix")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
