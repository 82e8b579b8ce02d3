/*
 * Reads the actorId of a socket message into a public long when parse runs; reset does nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class ActorIdParser extends BaseJsonParser {
    public long actorId;

    public ActorIdParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        actorId = getLong("actorId");
    }

    public void reset() {
    }
}
