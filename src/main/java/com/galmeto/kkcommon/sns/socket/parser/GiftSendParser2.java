/*
 * Turns one gift-send socket message into two RoomMember objects, one for the sender and one for
 * the receiver, plus gift details such as id, count, price, room and hit fields. Scalar fields go
 * through the base getters, so a missing value falls back to -1, null or false. Each nested list
 * is parsed in its own try block, so a bad list skips only that part. The gift image and giftPrice
 * come from the GiftManager singleton during parse, while getPlayUrl queries it later, on demand.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.LevelConfigParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserPropBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one gift-send message. Keys prefixed "s" describe the sender and keys prefixed "d"
 * describe the receiver. Call parse before any getter, because every field stays at its default
 * until then.
 */
public class GiftSendParser2 extends BaseJsonParser
{
    private static final String TAG = GiftSendParser2.class.getSimpleName();
    private RoomMember senderInfo;
    private RoomMember receiverInfo;

    private String unit;
    private int giftId;
    private long sendPrice;
    private int giftCount;
    private int luxury;
    private int giftAppId;
    private int roomId;
    public long artistId;
    private String giftName;
    private String giftImage;
    private String playUrl;
    public int inVideo;

    public int moneyType;

    public String hitId;
    public int hitTimes;

    private int giftPrice;

    public int code;

    public GiftSendParser2(JSONObject json)
    {
        super(json);
    }

    public int getRoomId()
    {
        return roomId;
    }

    public String getGiftName()
    {
        return giftName;
    }

    public void parse()
    {
        long userId2 = getLong("sUserId");
        String nickName2 = getString("sNickname");
        // sIsMys counts as true only when it equals 1; a missing key gives -1 and so false.
        boolean isMys2 = getInt("sIsMys") == 1;
        int gender2 = getInt("sGender");
        String portrait2 = getString("sPortrait");
        int richLevel2 = getInt("sRichLevel");
        String propList2 = getString("sPropList");
        // The value read from "sIsRoomAdmin" is stored as the sender's group id.
        int groupId = getInt("sIsRoomAdmin");

        senderInfo = new RoomMember();
        senderInfo.setUserId(userId2);
        senderInfo.setNickname(nickName2);
        senderInfo.setMys(isMys2);
        senderInfo.setGender(gender2);
        senderInfo.setGroupId(groupId);
        // sBLevel, when non-empty, is a JSON string that LevelConfigParser turns into the sender's
        // level config; otherwise the config is left unset.
        String bLevelJson = getString("sBLevel");
        if(!TextUtils.isEmpty(bLevelJson)) {
            LevelConfigParser parser = new LevelConfigParser();
            parser.parse(bLevelJson);
            senderInfo.setLevelConfig(parser.getLevelConfig());
        }
        try {
            ArrayList<UserPropBean> userPropBeanList = new ArrayList<UserPropBean>();
            // Each prop's large and small URL gets the message's "pathPrefix" in front; a missing
            // prefix adds nothing. A JSONException or a list that is not an array skips the props, but
            // parsing continues.
            if (json.has("sUserPropList")) {

                // Parsed with Gson's JsonParser, and each element is mapped to a UserPropBean
                // through GsonUtil.
                JsonArray array = new JsonParser().parse(json.getString("sUserPropList")).getAsJsonArray();
                for (JsonElement elem : array) {
                    UserPropBean userPropBean = GsonUtil.fromJsonElement(elem, UserPropBean.class);
                    userPropBean.setLargeUrl(getStringOrEmpty(json, "pathPrefix") + userPropBean.getLargeUrl());
                    userPropBean.setSmallUrl(getStringOrEmpty(json, "pathPrefix") + userPropBean.getSmallUrl());
                    userPropBeanList.add(userPropBean);
                }
            }
            if (userPropBeanList != null) {
                // This runs even when no sUserPropList key exists, which gives the sender an empty
                // list. An exception inside the loop skips this call and leaves props unset.
                senderInfo.setProps(userPropBeanList);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        try {
            // sUserMedalList is a JSON string handed to JsonParser2.parseUserMedals. A
            // JSONException here leaves medals unset, and parse carries on.
            if (json.has("sUserMedalList")) {
                String userMedalList = json.getString("sUserMedalList");
                senderInfo.setMedals(JsonParser2.parseUserMedals(userMedalList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The avatar URL is a fixed host prefix, then the portrait path, then "!60"; for example,
        // portrait "/p/1.jpg" becomes prefix + "/p/1.jpg!60". A null portrait leaves the avatar
        // unset, but an empty one still gets the prefix and suffix.
        if (portrait2 != null)
        {
            portrait2 = "http://res.media.example/files" + portrait2 + "!60";
            senderInfo.setAvatar(portrait2);
        }

        senderInfo.setRichLevel(richLevel2);

        // sPropList is a JSON array string that CommonUtil.getFirstMatchedCode reduces to one
        // identity code. An empty or missing list only logs an error and leaves identity unset.
        if (!TextUtils.isEmpty(propList2)) {
            try {
                JSONArray icJson = new JSONArray(propList2);
                int adminIdentity = CommonUtil.getFirstMatchedCode(icJson);
                senderInfo.setIdentity(adminIdentity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "no propList value");
        }


        // Receiver fields use the "d" keys and fill fewer members than the sender: no gender, rich
        // level, group, level config, props or medals.
        long userId1 = getLong("dUserId");
        String nickName1 = getString("dNickname");
        boolean isMys1 = getInt("dIsMys") == 1;
        String propList = getString("dPropList");

        receiverInfo = new RoomMember();
        receiverInfo.setUserId(userId1);
        receiverInfo.setNickname(nickName1);
        receiverInfo.setMys(isMys1);
        if (!TextUtils.isEmpty(propList)) {
            try {
                JSONArray icJson = new JSONArray(propList);
                int adminIdentity = CommonUtil.getFirstMatchedCode(icJson);
                receiverInfo.setIdentity(adminIdentity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error(TAG, "no propList value");
        }

        String portrait1 = getString("dPortrait");

        // Unlike the sender, an empty portrait is skipped here. The URL ends in "!128" and is
        // stored through setPortrait, not setAvatar.
        if (!TextUtils.isEmpty(portrait1))
            receiverInfo.setPortrait("http://res.media.example/files" + portrait1 + "!128");

        giftId = getInt("giftId");
        giftCount = getInt("giftCount");
        sendPrice = getInt("sendPrice");
        unit = getString("unit");
        roomId = getInt("roomId");
        artistId = getLong("artistId");
        giftName = getString("giftName");
        luxury = getInt("luxury");
        giftAppId = getInt("giftAppId");
        hitId = getString("hitId");
        hitTimes = getInt("hitTimes");
        // The key is the lowercase "invideo"; isInVideo treats only 1 as true.
        inVideo = getInt("invideo");
        // giftPrice holds the category id that GiftManager returns for this gift id, and giftImage
        // holds its icon URL. Both depend on GiftManager's state at parse time.
        giftPrice = GiftManager.getInstance().getCategoryIdByGiftId(giftId);
        giftImage = GiftManager.getInstance().getGiftIconUrl(giftId);
        moneyType = getInt("moneyType");

        // code is overwritten only when the key exists, so it stays 0, not -1, for messages
        // without it.
        if(json.has("code"))
            code = getInt("code");
    }

    /**
     * Returns null until the getGift callback has stored a play URL; after that the lookup
     * is skipped.
     */
    public String getPlayUrl()
    {
        // Each call made while playUrl is still null issues another getGift request.
        if (playUrl == null)
            GiftManager.getInstance().getGift(giftId, gift -> playUrl = gift.getPlayUrl());
        return playUrl;
    }

    public String getGiftImage()
    {
        return giftImage;
    }

    public RoomMember getSenderInfo() {
        return senderInfo;
    }

    public RoomMember getReceiverInfo() {
        return receiverInfo;
    }

    public String getUnit() {
        return unit;
    }

    public int getGiftId() {
        return giftId;
    }

    public long getSendPrice() {
        return sendPrice;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getLuxury() {
        return luxury;
    }

    public boolean isInVideo()
    {
        return inVideo == 1;
    }

    /**
     * Drops the source JSON. Call this only after parse; the parsed fields stay readable.
     */
    public void release()
    {
        json = null;
    }

    /**
     * Returns "" for a missing key or any failure, including a null obj, so a missing prefix never
     * adds the text "null".
     */
    private String getStringOrEmpty(JSONObject obj, String key) {
        String str = "";
        try {
            if (obj.has(key)) {
                str = obj.getString(key);
            }
        } catch (Exception e) {
        }

        return str;
    }
}
