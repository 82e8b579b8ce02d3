/*
 * Reads userId, nickname and punishmentContent from a punishment message at construction time.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PunishmentParser extends BaseJsonParser {

    public long userId;

    public String nickname;

    public String punishmentContent;

    {
        // Instance initializers run after the BaseJsonParser constructor sets json, so these reads
        // see the message, which is why parse is empty.
        userId = getLong("userId");
        nickname = getString("nickname");
        punishmentContent = getString("punishmentContent");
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
