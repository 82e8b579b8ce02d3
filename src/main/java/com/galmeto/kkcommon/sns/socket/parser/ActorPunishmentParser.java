package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class ActorPunishmentParser extends BaseJsonParser {

    public long actorId;
    public String nickname;
    public String punishmentContent;

    /**
     * Fields are read in the constructor. onStart and onParsed do nothing.
     */
    public ActorPunishmentParser(JSONObject json) {
        super(json);
        this.actorId = getLong("actorId");
        this.nickname = getString4("nickname");
        this.punishmentContent = getString4("punishmentContent");
    }

    public void onStart() {

    }

    public void onParsed() {

    }
}
