/*
 * Parses the "roomOwner" part of a room message into a GiftListInfo that describes the room's
 * host. parseRoomOwner fetches the string and passes it to parseRoomOwnerInfo. That method parses
 * the nested "userInfo" string field by field, covering portraits, poster URLs, medals, props, VIP
 * data and level config, and it calls parseGiftStar for the "medal" array so star gifts land on
 * the same GiftListInfo. Some values, such as the next start time, family flag, family id and
 * video poster URL, go to parser fields rather than to roomOwner. getRoomOwner returns null until
 * a parse reaches the creation of the GiftListInfo.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserPropBean;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.LevelConfigParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomOwnerParser extends BaseJsonParser {
    private static final String TAG = RoomOwnerParser.class.getSimpleName();
    /**
     * Filled from "isFamilyRoom" of the roomOwner object, not from userInfo.
     */
    private int isFamilyRoom;
    /**
     * 下一个开播时间
     */
    private long nextStartTime;
    /**
     * Created only inside parseRoomOwnerInfo, so it stays null if "roomOwner" or its "userInfo" is
     * missing or malformed.
     */
    private GiftListInfo roomOwner;//房主资料内容
    private String videoPosterUrl;//视频播放的poster图
    private ArrayList<Gift> giftStars;//明星礼物
    /**
     * 用户家族Id
     * */
    private int familyId;
    public RoomOwnerParser(JSONObject json) {
        super(json);
    }

    /**
     * Must be called for getRoomOwner to return anything; a missing "roomOwner" string is only
     * logged.
     */
    public void parseRoomOwner() {
        String roomOwnerStr = getString("roomOwner");
        if (roomOwnerStr != null) {
            parseRoomOwnerInfo(roomOwnerStr);
        } else {
            Logger.error(TAG, "roomOwnerString = null");
        }
    }

    public GiftListInfo getRoomOwner() {
        return roomOwner;
    }

    /**
     * Any exception, including a missing "userInfo" key, is caught at the bottom, so fields
     * already set remain and later ones are skipped.
     */
    private void parseRoomOwnerInfo(String roomOwnerStr) {

        Logger.verbose(TAG, "parseRoomOwnerInfo->" + roomOwnerStr);

        try {
            JSONObject roomOwnerJson = new JSONObject(roomOwnerStr);

            // getString throws when "userInfo" is absent, so this line decides whether roomOwner
            // is ever created.
            String ownerInfoString = roomOwnerJson.getString("userInfo");
            Logger.info(TAG, "ownerInfoString=>" + ownerInfoString);
            if (roomOwnerJson.has("isFamilyRoom")) {
                isFamilyRoom = roomOwnerJson.getInt("isFamilyRoom");
                // A negative value triggers a second read that parses the key's string form with
                // Integer.valueOf; if that fails, the negative value is kept and only the stack
                // trace is printed.
                if (isFamilyRoom < 0) {
                    try {
                        isFamilyRoom = Integer.valueOf(roomOwnerJson.getString("isFamilyRoom"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ownerInfoString != null) {
                JSONObject ownerInfo = new JSONObject(ownerInfoString);

                roomOwner = new GiftListInfo();
                if (ownerInfo.has("userId"))
                    roomOwner.setUserId(ownerInfo.getLong("userId")); // 主播的用户ID

                if (ownerInfo.has("nickname"))
                    roomOwner.setNickname(ownerInfo.getString("nickname")); // 主播的昵称
                if (ownerInfo.has("richLevel"))
                    roomOwner.setRichLevel(ownerInfo.getInt("richLevel")); // 主播的财富等级
                if (ownerInfo.has("actorLevel"))
                    roomOwner.actorLevel = ownerInfo.getInt("actorLevel"); // 主播等级
                //下一个开播时间
                if (ownerInfo.has("nextStartTime")) {
                    nextStartTime = ownerInfo.getLong("nextStartTime");
                }
                if(ownerInfo.has("familyId")){
                    // The family id is also copied, as a long, into roomOwner's totalPrice field.
                    roomOwner.totalPrice = ownerInfo.optLong("familyId");
                }
                if (ownerInfo.has("gender"))
                    roomOwner.setGender(ownerInfo.getInt("gender")); // 主播的性别

                if(ownerInfo.has("authType")) {
                    roomOwner.setAuthType(ownerInfo.getString("authType")); // 主播认证
                }
                if(ownerInfo.has("videoAdrPoster_480")){
                    videoPosterUrl = ownerInfo.getString("videoAdrPoster_480");
                }
                // The portrait is taken from "portrait_path_128", and only when both that key and
                // "portrait" exist.
                if (ownerInfo.has("portrait")) {
                    if (ownerInfo.has("portrait_path_128"))
                        roomOwner.setPortrait(ownerInfo.getString("portrait_path_128")); // 主播的头像
                }

                if(ownerInfo.has("propList")){
                    String propListStr = ownerInfo.getString("propList");
                    if(!TextUtils.isEmpty(propListStr)){
                        // Errors while parsing the prop list are caught here, so they do not abort
                        // the rest of the owner data.
                        try{
                            JSONArray orders = new JSONArray(propListStr);
                            roomOwner.setProps(CommonUtil.getFirstMatchedCode(orders));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else{
                        Logger.error(TAG,"no propList value");
                    }
                }

                if (ownerInfo.has("portrait_path_128"))
                    roomOwner.setPortraitPath128(ownerInfo.getString("portrait_path_128")); // 主播的头像URL(128 * 128)

                if (ownerInfo.has("portrait_path_256"))
                    roomOwner.setPortraitPath256(ownerInfo.getString("portrait_path_256")); // 主播的头像URL(256 * 256)

                if (ownerInfo.has("portrait_path_1280"))
                    roomOwner.setPortraitPath1280(ownerInfo.getString("portrait_path_1280")); // 主播的头像URL(1280)
                if (ownerInfo.has("portrait_path_original")) {
                    roomOwner.setPortraitPathOriginal(ownerInfo.getString("portrait_path_original")); // 主播的头像URL(原始大小)
                    // For an original path "a.jpg", the original portrait URL becomes "a.jpg!640".
                    roomOwner.setOriginalPortraitUrl(roomOwner.getPortraitPathOriginal() + "!640");
                }
                if(ownerInfo.has("actorTag")){
                    roomOwner.setActorTag(ownerInfo.getInt("actorTag")); // 主播标签
                }
                if(ownerInfo.has("roomTheme")){
                    roomOwner.setRoomTheme(ownerInfo.getString("roomTheme")); // 房间背景
                }

                // 家族勋章，守护勋章
                ArrayList<UserMedal> medals = null;
                if (ownerInfo.has("userMedal")) {
                    String familyMedalStr = ownerInfo.getString("userMedal");
                    // When the first parsed medal's status is positive, it becomes familyId; for
                    // example, a first medal with status 12 sets familyId to 12 until a "familyId"
                    // key later replaces it.
                    if(familyMedalStr!= null){
                        medals = JsonParser2.parseUserMedals(familyMedalStr);
                        if (medals.size() > 0 && medals.get(0).getMedalStatus() > 0) {
                            familyId = medals.get(0).getMedalStatus();
                        }
                    }
                }

                // Guard medals are appended after the family medals, or used alone when
                // "userMedal" was absent.
                if(ownerInfo.has("userMedalList")) {
                    String guardMedalStr = ownerInfo.getString("userMedalList");
                    if (medals == null) {
                        medals = JsonParser2.parseUserMedals(guardMedalStr);
                    }else{
                        medals.addAll(JsonParser2.parseUserMedals(guardMedalStr));
                    }
                }
                if(medals != null) {
                    roomOwner.setMedals(medals);
                }

                //用户道具列表 userPropList
                ArrayList<UserPropBean> userPropBeans = new ArrayList<>();
                if(ownerInfo.has("userPropList")){
                    String userPropListStr = ownerInfo.getString("userPropList");
                    JsonParser parser = new JsonParser();
                    // The list is parsed with Gson, and each element is mapped to a UserPropBean
                    // through GsonUtil.
                    JsonArray array = parser.parse(userPropListStr).getAsJsonArray();
                    for(JsonElement json : array){
                        UserPropBean bean = GsonUtil.fromJsonElement(json, UserPropBean.class);
                        // The "pathPrefix" value, or an empty string when it is missing, is
                        // prepended to both image URLs; with prefix "p/" and largeUrl "a.png", the
                        // result is "p/a.png".
                        String urlPrefix = getStringOrEmpty(ownerInfo, "pathPrefix");
                        bean.setLargeUrl(urlPrefix + bean.getLargeUrl());
                        bean.setSmallUrl(urlPrefix + bean.getSmallUrl());
                        userPropBeans.add(bean);
                    }
                }

                if(userPropBeans!= null){
                    roomOwner.setUserProps(userPropBeans);
                }

                if (ownerInfo.has("poster_path_272")) {
                    roomOwner.iconUrl = ownerInfo.getString("poster_path_272");
                    // desc is derived by replacing "!272" with "!640" in iconUrl, so "x.jpg!272"
                    // becomes "x.jpg!640".
                    roomOwner.desc = roomOwner.iconUrl.replace("!272", "!640");
                }
                if (ownerInfo.has("poster_path_128")) {
                    roomOwner.name = ownerInfo.getString("poster_path_128");
                }
                if (ownerInfo.has("live_poster_272")) {
                    roomOwner.bannerUrl = ownerInfo.getString("live_poster_272");
                    // The same replacement is applied to the live poster; bannerUrl keeps the
                    // original string and tag gets the replaced one.
                    roomOwner.tag = roomOwner.bannerUrl.replace("!272", "!640");
                }

                if (ownerInfo.has("actorTag")) {
                    roomOwner.setActorTag(ownerInfo.getInt("actorTag"));
                }

                if (ownerInfo.has("roomSource")) {
                    roomOwner.setRoomSource(ownerInfo.getInt("roomSource"));
                }

                // These optional values fall back to the org.json defaults (0 or an empty string),
                // except screenType, which defaults to 1.
                roomOwner.setRoomMode(ownerInfo.optInt("roomMode"));
                roomOwner.setScreenType(ownerInfo.optInt("screenType",1));
                roomOwner.setFollowCount(ownerInfo.optInt("followCount"));
                roomOwner.setFansCount(ownerInfo.optInt("fansCount"));
                roomOwner.setCityId(ownerInfo.optInt("city"));
                roomOwner.setCityName(ownerInfo.optString("cityName"));
                roomOwner.setConsumeTotal(ownerInfo.optLong("consumeTotal"));
                roomOwner.setEarnTotal(ownerInfo.optLong("earnTotal"));
                // 房主明星礼物
                if (ownerInfo.has("medal")) {
                    // parseGiftStar writes to roomOwner.gifts, so it relies on roomOwner already
                    // existing at this point.
                    parseGiftStar(ownerInfo.getString("medal"));
                }
                if(ownerInfo.has("familyId")){
                    // Overrides any familyId taken from the first medal above.
                    familyId = ownerInfo.getInt("familyId");
                }
                if(ownerInfo.has("validId")){
                    // "validId" holds a JSON object encoded as a string; each sub-field is copied
                    // only when present.
                    String vipStr = ownerInfo.getString("validId");
                    if(!TextUtils.isEmpty(vipStr)) {
                        JSONObject vipObj = new JSONObject(vipStr);
                        if (vipObj.has("id")) {
                            roomOwner.validId = vipObj.getInt("id");
                        }
                        if (vipObj.has("idType")) {
                            roomOwner.validIdType = vipObj.getInt("idType");
                        }
                        if (vipObj.has("newIdType")) {
                            roomOwner.newValidIdType = vipObj.getInt("newIdType");
                        }
                        if (vipObj.has("isLight")) {
                            roomOwner.isLight = vipObj.getInt("isLight");
                        }
                        if (vipObj.has("backIcon")) {
                            roomOwner.backIcon = vipObj.getString("backIcon");
                        }
                        if (vipObj.has("iconType")) {
                            roomOwner.iconType = vipObj.getInt("iconType");
                        }
                    }

                }

                if (ownerInfo.has("bLevel")) {
                    String bLevelStr = ownerInfo.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevelStr)) {
                        LevelConfigParser parser = new LevelConfigParser();
                        parser.parse(bLevelStr);
                        roomOwner.setLevelConfig(parser.getLevelConfig());
                    }
                }

            } else {
                Logger.error(TAG, "ownerInfoString == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh list on every call. Each array element must be an object whose "content"
     * string holds a "gift" string that holds a "giftId"; elements lacking any of these are
     * skipped. For example, a content of {"gift":"{\"giftId\":5}"} yields one Gift with id 5.
     */
    private void parseGiftStar(String giftMedal) {
        Logger.verbose(TAG, "parseGiftStar:" + giftMedal);
        giftStars = new ArrayList<>();
        try {
            JSONArray giftMedalArray = new JSONArray(giftMedal);
            JSONObject giftMedalObject;
            JSONObject contentObject;
            String content;
            JSONObject giftObject;
            Gift gift;
            int totalCount = giftMedalArray.length();
            for (int i = 0; i < totalCount; i++) {
                // The cast throws for a non-object element, which jumps to the catch and leaves
                // roomOwner.gifts unassigned even though giftStars already holds the earlier
                // gifts.
                giftMedalObject = (JSONObject) giftMedalArray.get(i);
                if (giftMedalObject.has("content")) {
                    content = giftMedalObject.getString("content");
                    if (!TextUtils.isEmpty(content)) {
                        contentObject = new JSONObject(content);
                        if (contentObject.has("gift")) {
                            content = contentObject.getString("gift");
                            if (!TextUtils.isEmpty(content)) {
                                giftObject = new JSONObject(content);
                                gift = new Gift();
                                if (giftObject.has("giftId")) {
                                    gift.setId(giftObject.getInt("giftId"));
                                    giftStars.add(gift);
                                }
                            }
                        }
                    }

                }
            }
            roomOwner.gifts = giftStars;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string under the given name, or an empty string when the key is missing or
     * reading it throws.
     */
    private String getStringOrEmpty(JSONObject jo, String name) {
        String ret = "";
        try {
            if(jo.has(name)){
                ret = jo.getString(name);
            }
        } catch (Exception e) {

        }
        return ret;
    }

}
