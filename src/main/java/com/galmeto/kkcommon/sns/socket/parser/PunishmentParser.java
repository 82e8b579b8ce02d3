package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PunishmentParser extends BaseJsonParser {

    public long userId;

    public String nickname;

    public String punishmentContent;

    {
        userId = getLong("userId");
        nickname = getString4("nickname");
        punishmentContent = getString4("punishmentContent");
    }

    public PunishmentParser(JSONObject json) {
        super(json);
    }

    public void parse() {
    }

    public void doNothing()
    {

    }
}
