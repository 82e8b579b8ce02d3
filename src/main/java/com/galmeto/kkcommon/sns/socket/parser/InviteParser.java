/*
 * Reads inviteId and userId with optLong, which gives 0 for missing or non-numeric values rather
 * than the -1 of the base getters.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class InviteParser extends BaseJsonParser
{
    public long inviteId;
    public long userId;

    public InviteParser(JSONObject json)
    {
        super(json);
    }

    public void parse()
    {
        inviteId = json.optLong("inviteId");
        userId = json.optLong("userId");
    }

    public void doNothing() {
    }
}
