package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.kkcommon.util.GsonUtil;

import org.json.JSONObject;

/**
 * The result of opening a room box: the box with what it gave, under "box".
 */
public class BoxResultParser extends ResponseParser {

    private RoomTask box;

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
                    if (json.has("box")) {
                        box = GsonUtil.fromJson(json.getString("box"), RoomTask.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public RoomTask getBox() {
        return box;
    }
}
