package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.RecordBean;

import org.json.JSONObject;

/**
 * A seat record: the record under "record" and in type whether it was sent (1) or received.
 */
public class RoomSeatParser extends BaseJsonParser {
    public RecordBean record;
    public int type;

    public RoomSeatParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        String recordStr = getString("record");
        if (recordStr != null) {
            record = GsonUtil.fromJson(recordStr, RecordBean.class);
        }
        type = getInt("type");
    }

    public void release() {
        json = null;
    }
}
