/*
 * Maps the whole socket message onto one GuardInfo with Gson; getGuardInfo() returns null until
 * parse() runs, and parse() must come before release().
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.GuardInfo;

import org.json.JSONObject;

/**
 * The room's guard info, read from the whole message.
 */
public class RedPacketParser extends BaseJsonParser {
    private GuardInfo guardInfo;

    public RedPacketParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        // json.toString() re-serialises the message so Gson sees every top-level field; after
        // release() this call would throw a NullPointerException.
        guardInfo = GsonUtil.fromJson(json.toString(), GuardInfo.class);
    }

    public GuardInfo getGuardInfo() {
        return guardInfo;
    }

    public void release() {
        json = null;
    }
}
