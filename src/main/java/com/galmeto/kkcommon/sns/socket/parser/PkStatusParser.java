/*
 * Reads pkId, userId, pkTotal and robbTotal as longs through the base getters, so each missing
 * value becomes -1; doNothing has an empty body.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PkStatusParser extends BaseJsonParser {

    public long pkId;
    public long userId;
    public long pkTotal;
    public long robbTotal;

    public PkStatusParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        pkId = getLong("pkId");
        userId = getLong("userId");
        pkTotal = getLong("pkTotal");
        robbTotal = getLong("robbTotal");
    }

    public void doNothing() {}
}
