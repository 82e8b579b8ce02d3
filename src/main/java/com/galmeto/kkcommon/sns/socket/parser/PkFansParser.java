/*
 * Reads a PK message's pkId and pkUserId and, when present, the fan described in a nested JSON
 * string, which it stores in a UserItem.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.UserItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PkFansParser extends BaseJsonParser {

    public long pkId;
    public long pkUserId;
    public UserItem newFansInfo;

    public PkFansParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        pkId = getLong("pkId");
        pkUserId = getLong("pkUserId");
        if(json.has("newFansInfo")) {
            String newFansInfoStr = getString("newFansInfo");
            if(!TextUtils.isEmpty(newFansInfoStr)) {
                try {
                    // The opt reads give 0 or "" for missing keys. Contribution goes into
                    // timestamp and gender into count through getLong and getInt, so if either key
                    // is missing, a JSONException is caught after newFansInfo already exists,
                    // leaving it partly filled.
                    JSONObject object = new JSONObject(newFansInfoStr);
                    newFansInfo = new UserItem();
                    newFansInfo.id = object.optLong("userId");
                    newFansInfo.name = object.optString("nickname");
                    newFansInfo.cover = object.optString("portrait");
                    newFansInfo.level = object.optInt("richLevel");
                    newFansInfo.timestamp = object.getLong("contribution");
                    newFansInfo.count = object.getInt("gender");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void doNothing() {
    }
}
