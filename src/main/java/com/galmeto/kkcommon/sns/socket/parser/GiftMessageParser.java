/*
 * Decodes a gift-sent room message into two RoomMember objects plus gift fields: the sender comes
 * from the "s"-prefixed keys and the receiver from the "d"-prefixed ones. Each member gets its
 * level config, medals, portrait URL and prop code through the same steps. Only the receiver also
 * reads an optional "dValidId" object. Gift price figures come from GiftManager by gift id, not
 * from the message. Call parse before any getter; until then the getters return null or zero.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.LevelConfigParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通礼物赠送 parser
 *
 */
public class GiftMessageParser extends BaseJsonParser {
    private final static String TAG = GiftMessageParser.class.getSimpleName();

    private RoomMember senderInfo;

    private RoomMember receiverInfo;

    private int roomId;
    private int giftId;
    private String giftName;
    private String unit;
    private int giftCount;
    /**
     * Public field, also returned by getHitTimes.
     */
    public int hitTimes;
    private long time;

    private int giftPrice;

    private long giftValue;

    /**
     * effectTimes and effectId are public fields filled from the message and have no getters.
     */
    public int effectTimes;

    public int effectId;

    public RoomMember getSenderInfo() {
        return senderInfo;
    }

    public RoomMember getReceiverInfo() {
        return receiverInfo;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getUnit() {
        return unit;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getHitTimes() {
        return hitTimes;
    }

    public int getRoomId() {
        return roomId;
    }

    public GiftMessageParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        // sender
        long sUserId = getLong("sUserId");
        String sNickname = getString("sNickname");
        boolean sIsMysteryMan = getInt("sIsMys") == 1;
        int gender = getInt("sGender");
        int platform = getInt("sPlatform");
        int sIdentity = getInt("sIdentity");// 发送者身份
        String sPortrait = getString("sPortrait");
        int sRichLevel = getInt("sRichLevel");
        String sPropList = getString("sPropList");
        int isRoomAdmin = getInt("sIsRoomAdmin");
        int actorLevel = getInt("sActorLevel");
        int starLevel = getInt("sStarLevel");
        effectTimes = getInt("effectTimes");
        effectId = getInt("effectId");

        senderInfo = new RoomMember();
        senderInfo.setUserId(sUserId);
        senderInfo.setNickname(sNickname);
        senderInfo.setMystery(sIsMysteryMan);
        senderInfo.setGender(gender);
        // The platform value is stored in score3, and the room-admin flag goes into the group id.
        senderInfo.score3 = platform;
        senderInfo.identity = sIdentity;
        senderInfo.setGroupId(isRoomAdmin);
        senderInfo.actorLevel = actorLevel;
        senderInfo.setStarLevel(starLevel);

        String sBLevel = getString("sBLevel");
        if (!TextUtils.isEmpty(sBLevel)) {
            // Level config is parsed only for non-empty text; otherwise the member keeps the level
            // config RoomMember starts with.
            LevelConfigParser parser = new LevelConfigParser();
            parser.parse(sBLevel);
            senderInfo.setLevelConfig(parser.getLevelConfig());
        }

        // Medals come from two fields. The single-medal field is parsed first and the list field
        // is appended to it; when the first parse gives null, the list field is used alone.
        ArrayList<UserMedal> userMedals = JsonParser2.parseUserMedals(getString("sUserMedal"));
        String strUserMedalList = getString("sUserMedalList");
        if (userMedals == null) {
            userMedals = JsonParser2.parseUserMedals(strUserMedalList);
        } else {
            userMedals.addAll(JsonParser2.parseUserMedals(strUserMedalList));
        }
        // A null result leaves the member's medals unset.
        if (userMedals != null) {
            senderInfo.setUserMedals(userMedals);
        }

        if (sPortrait != null) {
            // The portrait value is wrapped between the fixed image host prefix and the "!60"
            // suffix, so "/a.jpg" becomes prefix + "/a.jpg" + "!60".
            senderInfo.setPortrait("http://img.example/portrait" + sPortrait + "!60");
        }
        senderInfo.setRichLevel(sRichLevel);
        if (!TextUtils.isEmpty(sPropList)) {
            try {
                JSONArray arr = new JSONArray(sPropList);
                // Only one code is kept from the prop array, chosen by
                // CommonUtil.getFirstMatchedCode; invalid JSON is printed and leaves the prop list
                // unset.
                senderInfo.setPropList(CommonUtil.getFirstMatchedCode(arr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A missing prop list only logs an error, and parsing continues.
            Logger.error(TAG, "no propList value");
        }

        // receiver
        long dUserId = getLong("dUserId");
        String dNickname = getString("dNickname");
        boolean dIsMysteryMan = getInt("dIsMys") == 1;
        String dPropList = getString("dPropList");
        String dPortrait = getString("dPortrait");
        int dGender = getInt("dGender");
        int dRichLevel = getInt("dRichLevel");
        int dActorLevel = getInt("dActorLevel");
        int dStarLevel = getInt("dStarLevel");

        // Unlike the sender, the receiver gets no platform, identity or room-admin values.
        receiverInfo = new RoomMember();
        receiverInfo.setUserId(dUserId);
        receiverInfo.setNickname(dNickname);
        receiverInfo.setMystery(dIsMysteryMan);

        receiverInfo.setGender(dGender);
        receiverInfo.setRichLevel(dRichLevel);
        receiverInfo.actorLevel = dActorLevel;
        receiverInfo.setStarLevel(dStarLevel);

        if (dPortrait != null) {
            receiverInfo.setPortrait("http://img.example/portrait" + dPortrait + "!60");
        }

        String dBLevel = getString("dBLevel");
        if (!TextUtils.isEmpty(dBLevel)) {
            LevelConfigParser parser = new LevelConfigParser();
            parser.parse(dBLevel);
            receiverInfo.setLevelConfig(parser.getLevelConfig());
        }

        if (!TextUtils.isEmpty(dPropList)) {
            try {
                JSONArray arr = new JSONArray(dPropList);
                receiverInfo.setPropList(CommonUtil.getFirstMatchedCode(arr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "no propList value");
        }

        // Same two-field medal merge as for the sender.
        ArrayList<UserMedal> receiverMedals = JsonParser2.parseUserMedals(getString("dUserMedal"));
        String receiverMedalList = getString("dUserMedalList");
        if (receiverMedals == null) {
            receiverMedals = JsonParser2.parseUserMedals(receiverMedalList);
        } else {
            receiverMedals.addAll(JsonParser2.parseUserMedals(receiverMedalList));
        }
        if (receiverMedals != null) {
            receiverInfo.setUserMedals(receiverMedals);
        }

        //parseValidId
        try {
            if (json.has("dValidId")) {
                String valid = getString("dValidId");
                if (!TextUtils.isEmpty(valid)) {
                    // This local variable shadows the parser's json field inside the block, so the
                    // keys read below come from the nested dValidId object.
                    JSONObject json = new JSONObject(valid);
                    // A missing key or bad value ends the block silently and keeps the values
                    // assigned before it; for example, a missing "isLight" leaves validId and both
                    // id types set and the rest untouched.
                    receiverInfo.validId = json.getInt("id");
                    receiverInfo.validIdType = json.getInt("idType");
                    receiverInfo.newValidIdType = json.getInt("newIdType");
                    receiverInfo.isLight = json.getInt("isLight");
                    receiverInfo.backIcon = json.getString("backIcon");
                    receiverInfo.iconType = json.getInt("iconType");
                    receiverInfo.setEndTime(json.getLong("endTime"));
                    receiverInfo.idState = json.getInt("idState");
                    receiverInfo.isEnable = json.getInt("isEnable");
                }
            }
        } catch (Exception e) {
        }

        roomId = getInt("roomId");
        giftId = getInt("giftId");
        giftName = getString("giftName");
        unit = getString("unit");
        giftCount = getInt("giftCount");
        hitTimes = getInt("hitTimes");
        time = getLong("time");

        // giftPrice takes GiftManager's luxury value and giftValue takes its price, both looked up
        // by the gift id just read.
        giftPrice = GiftManager.getInstance().getGiftLuxury(giftId);
        giftValue = GiftManager.getInstance().getGiftPrice(giftId);

    }
}
