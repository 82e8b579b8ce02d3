/*
 * Reads actorId, nickname and punishmentContent in the constructor, so the fields are filled as
 * soon as the object exists; onStart and onParsed do nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class ActorPunishmentParser extends BaseJsonParser {

    public long actorId;
    public String nickname;
    public String punishmentContent;

    public ActorPunishmentParser(JSONObject json) {
        super(json);
        this.actorId = getLong("actorId");
        this.nickname = getString("nickname");
        this.punishmentContent = getString("punishmentContent");
    }

    public void onStart() {

    }

    public void onParsed() {

    }
}
