/*
 * Reads a PK invitation's id, inviter id, nickname, code and portrait from one socket message into
 * public fields.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PkInviteParser extends BaseJsonParser {

    public long inviteId;
    public long userId;
    public String nickname;
    public String portrait;
    public int code;

    public PkInviteParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        inviteId = getLong("inviteId");
        userId = getLong("userId");
        nickname = getString("nickname");
        code = getInt("code");
        if (json != null && json.has("portrait")) {
            String prefix = getString("prefix");
            // With a prefix the portrait becomes prefix plus path, e.g. "p/" and "a.png" give
            // "p/a.png". Without a prefix the raw path is kept.
            portrait = prefix == null ? getString("portrait") : prefix + getString("portrait");
        }
    }

    public void reset() {
    }
}
