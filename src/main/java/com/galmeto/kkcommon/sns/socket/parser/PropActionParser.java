/*
 * Reads a prop action's code, user, nickname, prop and actor ids, all at construction time.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

public class PropActionParser extends BaseJsonParser{

    public int code;
    public long userId;
    public String nickname;
    public long propId;
    public long actorId;

    {
        // Instance initializers run right after super(json) stores the object, so these reads see
        // the message, and parse has nothing left to do.
        code = getInt("code");
        userId = getLong("userId");
        nickname = getString("nickname");
        propId = getLong("propId");
        actorId = getLong("actorId");
    }

    public PropActionParser(JSONObject json) {
        super(json);
    }

    public void parse() {
    }

    public void doNothing()
    {

    }
}
