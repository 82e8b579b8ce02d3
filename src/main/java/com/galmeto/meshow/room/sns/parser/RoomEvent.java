package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.GsonUtil;

import org.json.JSONObject;

/**
 * A room event about one user, for example a follow shown in the chat; the user is under "user".
 */
public class RoomEvent extends BaseJsonParser {
    private RoomMember user;
    public boolean success;
    public long userId;

    public RoomEvent(JSONObject json) {
        super(json);
    }

    public void parse() {
        success = json.optBoolean("success");
        userId = json.optLong("userId");
        String userStr = getString("user");
        if (userStr != null) {
            user = GsonUtil.fromJson(userStr, RoomMember.class);
        }
    }

    public RoomMember getUser() {
        return user;
    }
}
