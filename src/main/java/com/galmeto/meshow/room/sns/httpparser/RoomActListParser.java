package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.RoomActItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activities running in a room: the list under "actList", and the server's time (ms) under
 * "totalCount" and "state", which the popup takes as its server time and as the time its
 * countdowns count from.
 */
public class RoomActListParser extends ResponseParser {

    public ArrayList<RoomActItem> actList = new ArrayList<>();
    public long totalCount;
    public long state;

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
                    totalCount = getLong("totalCount");
                    state = getLong("state");
                    if (json.has("actList")) {
                        ArrayList<RoomActItem> list = GsonUtil.fromJsonType(json.getString("actList"), new TypeToken<ArrayList<RoomActItem>>() {
                        }.getType());
                        if (list != null) {
                            actList.addAll(list);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
