/*
 * Builds a PopupData describing a red packet when parse() is called; getRedPacket() returns it, or
 * null before the first parse. parseRedPacket reads most keys only when present and with strict
 * getters, so a value that cannot be converted ends parsing and keeps the fields read so far.
 * clear() drops the JSON, and parse() must not run after it.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketParser extends BaseJsonParser {

    private static final String tag = RedPacketParser.class.getSimpleName();
    private PopupData redPacket;

    public RedPacketParser(JSONObject json){
        super(json);
    }

    public PopupData getRedPacket() {
        return redPacket;
    }

    public void parse() {
        // The log line dereferences json outside the try, so calling parse() after clear() throws
        // to the caller.
        Logger.info(tag, "RedPacket Parser = "+json.toString());
        try {
            // parseRedPacket already catches JSONException; this catch takes any other exception
            // it raises.
            parseRedPacket();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final String sendIdKey = "sendId";
    private final String countKey = "count";
    private final String userIdKey = "userId";
    private final String amountKey = "amount";
    private final String dtimeKey = "dtime";
    private final String nicknameKey = "nickname";
    private final String portraitPathKey = "portrait_path";
    private final String isRoomAdminKey = "isRoomAdmin";
    private final String bLevelKey = "bLevel";
    private final String levelKey = "level";
    private final String sendSpeakKey = "sendSpeak";
    private final String isDelayKey = "isDelay";

    private final String envelopeNameKey = "redEnveloperName";

    private void parseRedPacket() {
        try {
            // A fresh PopupData on each call, so a second parse() replaces the object rather than
            // updating the one a caller already holds.
            redPacket = new PopupData();
            if(json.has(sendIdKey)) {
                redPacket.id = json.getString(sendIdKey);
            }
            if(json.has(countKey)) {
                redPacket.count = json.getInt(countKey);
            }
            if(json.has(userIdKey)) {
                redPacket.userId = json.getLong(userIdKey);
            }
            if(json.has(nicknameKey)) {
                redPacket.nickname = json.getString(nicknameKey);
            }
            if(json.has(amountKey)) {
                redPacket.amount = json.getLong(amountKey);
            }
            // Read with optString, so a missing name becomes "" instead of stopping the parse.
            redPacket.redEnvelopeName = json.optString(envelopeNameKey);
            if(json.has(dtimeKey)) {
                redPacket.dtime = json.getLong(dtimeKey);
            }
            if(json.has(portraitPathKey)) {
                redPacket.portraitPath = json.getString(portraitPathKey);
                // Both portrait fields receive the same string.
                redPacket.portraitPath2 = json.getString(portraitPathKey);
            }
            if(json.has(isRoomAdminKey)) {
                redPacket.roomAdmin = json.getInt(isRoomAdminKey);
            }
            // optInt gives 0 for missing or unconvertible values, so these two never abort the
            // parse.
            redPacket.sendSpeak = json.optInt(sendSpeakKey);
            redPacket.delay = json.optInt(isDelayKey);
            if(json.has(bLevelKey)) {
                // getJSONObject and getInt throw when bLevel is not an object or lacks level; this
                // step runs last, so only level is lost.
                JSONObject bLevel = json.getJSONObject(bLevelKey);
                redPacket.level = bLevel.getInt(levelKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the message; the parsed redPacket stays available through getRedPacket().
     */
    public void clear(){
        json = null;
    }


}
