/*
 * Creates a new RoomInfo as the inherited pkInfo at construction and, on parse, passes the whole
 * message to the inherited parsePkInfo; onParsed is overridden to do nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.RoomInfo;

import org.json.JSONObject;

public class UserInfoParser extends PkInfoParser {

    private final String TAG = UserInfoParser.class.getSimpleName();

    public UserInfoParser(JSONObject json) {
        super(json);
        pkInfo = new RoomInfo();
    }

    @Override
    public void parse() {
        parsePkInfo(json);
    }

    @Override
    public void onParsed() {
    }
}
