/*
 * Reads a pk id and an actor id from the wrapped JSON object in parseFields, and finish does
 * nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PkActorMessage extends BaseJsonParser {
    public long pkId;
    public long actorId;

    public PkActorMessage(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public void finish() {
    }

    public void parseFields() {
        pkId = getLong("pkId");
        actorId = getLong("actorId");
    }
}
