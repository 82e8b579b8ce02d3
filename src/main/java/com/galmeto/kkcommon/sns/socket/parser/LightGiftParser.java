/*
 * Holds two socket parsers. The outer class turns a "giftIds" array into light stock gifts for
 * GiftManager. The nested UserInfoParser builds a RoomMember for a room user from the "userInfo"
 * object, plus top-level counts, car and sort data. Callers run parseUserInfo and then read the
 * member through getUserBean; release drops the parser's member. Both parse methods log JSON
 * errors and keep whatever was parsed before the failure.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.LevelConfigParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserPropBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightGiftParser extends BaseJsonParser {
    private Context context;
    private ArrayList<Integer> giftIds;

    public LightGiftParser(JSONObject json, Context context) {
        super(json);
        this.context = context;
    }

    public void loadStockGifts() {
        try {
            // giftIds is expected as text holding a JSON array. If it is absent or not valid array
            // text, an exception is thrown and only logged, so nothing reaches GiftManager.
            JSONArray arr = new JSONArray(getString("giftIds"));
            // Replaced with a fresh list only after the giftIds text parses, so a failing call
            // leaves the previous list, or null.
            giftIds = new ArrayList<>();

            // With an empty array, giftIds ends up empty and no category or light-gift update
            // happens.
            if (arr.length() > 0) {
                ArrayList<Gift> stockGifts = new ArrayList<Gift>();
                for (int i = 0; i < arr.length(); i++) {
                    giftIds.add(arr.getInt(i));
                    // Each id becomes a StockGift flagged both as light and as an activity gift,
                    // with nothing else set on it.
                    StockGift g = new StockGift();
                    g.setId(arr.getInt(i));
                    g.setLight(true);
                    g.setActivityGift(true);

                    stockGifts.add(g);
                }
                // Registers the same category id 256 and order 3 as GiftTimeParser, named from the
                // stock-gift string resource. Without a Context the gifts are still sent.
                if (context != null) {
                    GiftCategory category = new GiftCategory();
                    category.setId(256);
                    category.setName(context.getString(R.string.kk_gift_category_stock));
                    category.setOrder(3);

                    GiftManager.getInstance().addCategory(category);
                }
                // Sent to updateLightGifts, a different GiftManager method from the
                // updateStockGifts call in GiftTimeParser.
                GiftManager.getInstance().updateLightGifts(stockGifts);
                stockGifts.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a room user message into a RoomMember. Fields are filled only by parseUserInfo, and
     * the key names are held in the fields below.
     */
    public static class UserInfoParser extends BaseJsonParser {
        /**
         * Top-level room counts read alongside the user; they are not stored in the RoomMember.
         */
        public int userCount;
        public int guestCount;
        private String userInfoKey = "userInfo";
        private String nicknameKey = "nickname";
        private String userIdKey = "userId";
        private String introduceKey = "introduce";
        private String genderKey = "gender";
        private String roomThemeKey = "roomTheme";
        private String actorTagKey = "actorTag";
        private String portraitKey = "portrait";
        private final String fansCountKey = "fansCount";
        private final String followCountKey = "followCount";

        // 用户身份
        private final String identityTypeKey = "identityType";
        private final String identityInfoKey = "identityInfo";

        /**
         * Created in the constructor and filled in place by parseUserInfo. release sets it to
         * null.
         */
        private RoomMember roomMember;
        /**
         * Set only when the top-level carInfo is non-blank; otherwise it stays null.
         */
        private Car car;
        private int sourceFrom;
        private int sortIndex;
        /**
         * True only when the medal array holds at least one entry; otherwise it stays false.
         */
        private boolean hasMedal;

        public UserInfoParser(JSONObject jsonObject) {
            super(jsonObject);
            roomMember = new RoomMember();
        }

        public void parseUserInfo() {
            // Counts, source and sortIndex come from the top-level message, while member fields
            // come from the nested userInfo text.
            userCount = getInt("userCount");
            guestCount = getInt("guestCount");
            sourceFrom = getInt("from");

            String user = getString(userInfoKey);
            try {
                // userInfo is text parsed a second time. If it is malformed, the JSONException
                // skips every later field and the member stays blank.
                JSONObject userInfoJSON = new JSONObject(user);
                if (userInfoJSON.has(actorTagKey))
                    roomMember.setActorTag(userInfoJSON.getInt(actorTagKey));
                if (userInfoJSON.has("actorLevel")) {
                    roomMember.actorLevel = userInfoJSON.getInt("actorLevel");
                }
                // Sets the avatar even without a portrait key, using an empty path. The check
                // below only writes the same value again when the key exists.
                roomMember.setAvatarUrl("http://images.example/media" + userInfoJSON.optString(portraitKey) + "!60");
                // The 128 and 256 portrait paths are stored as given, unlike the avatar URL built
                // above.
                roomMember.setSmallAvatarUrl(userInfoJSON.optString("portrait_path_128"));
                if (userInfoJSON.has(portraitKey) && userInfoJSON.getString(portraitKey) != null) {
                    roomMember.setAvatarUrl("http://images.example/media" + userInfoJSON.getString(portraitKey) + "!60");// 头像信息
                }
                if (userInfoJSON.has("portrait_path_256") && userInfoJSON.getString("portrait_path_256") != null) {
                    roomMember.setLargeAvatarUrl(userInfoJSON.getString("portrait_path_256"));
                }
                if (userInfoJSON.has(genderKey))
                    roomMember.setGender(userInfoJSON.getInt(genderKey)); // 性别
                else
                    roomMember.setGender(1);
                if (userInfoJSON.has("richLevel"))
                    roomMember.setRichLevel(userInfoJSON.getInt("richLevel")); // 财富等级信息
                if (userInfoJSON.has(userIdKey)) {
                    roomMember.setUserId(userInfoJSON.getLong(userIdKey)); // 用户ID
                }
                if (userInfoJSON.has(nicknameKey))
                    roomMember.setNickname(userInfoJSON.getString(nicknameKey));// 昵称
                if (userInfoJSON.has("isRoomAdmin")) {
                    roomMember.setGroupId(userInfoJSON.getInt("isRoomAdmin"));
                }
                // This must stay after userId is parsed. When no nickname came, the nickname
                // becomes the userId in decimal, e.g. 12345 becomes "12345".
                if (roomMember.getNickname() == null) {
                    roomMember.setNickname(String.valueOf(roomMember.getUserId()));// 昵称
                }
                if (userInfoJSON.has("isMys")) {
                    roomMember.setMys(userInfoJSON.getInt("isMys") == 1);// 是否神秘人
                }
                // When isMys is set and originalId equals the session's own id, the session
                // records this entry's userId as partner id and getAccount as stealth name. This
                // relies on isMys and userId being parsed above.
                if (userInfoJSON.has("originalId")) {
                    roomMember.roomId3 = userInfoJSON.getLong("originalId");// 神秘人id
                    if (roomMember.isMys() && roomMember.roomId3 == CommonSetting.getInstance().getSelfId()) {
                        CommonSetting.getInstance().setPartnerId(roomMember.getUserId());
                        CommonSetting.getInstance().setStealthName(roomMember.getAccount());
                    }
                }

                if (userInfoJSON.has("platform")) {
                    roomMember.score3 = userInfoJSON.getInt("platform");// 平台
                }

                if (userInfoJSON.has("identity")) {
                    roomMember.identity = userInfoJSON.getInt("identity");// 身份
                }
                // validId is text holding a JSON object. Each subkey is optional, and an empty
                // string skips the whole block.
                if (userInfoJSON.has("validId")) {
                    String idListStr = userInfoJSON.getString("validId");
                    if (!TextUtils.isEmpty(idListStr)) {
                        JSONObject idList = new JSONObject(idListStr);
                        if (idList.has("id")) {
                            roomMember.validId = idList.getInt("id");
                        }
                        if (idList.has("idType")) {
                            roomMember.validIdType = idList.getInt("idType");
                        }
                        if (idList.has("newIdType")) {
                            roomMember.newValidIdType = idList.getInt("newIdType");
                        }
                        if (idList.has("isLight")) {
                            roomMember.isLight = idList.getInt("isLight");
                        }
                        if (idList.has("backIcon")) {
                            roomMember.backIcon = idList.getString("backIcon");
                        }
                        if (idList.has("iconType")) {
                            roomMember.iconType = idList.getInt("iconType");
                        }
                    }
                }
                // propList is a JSON array in text form. Only the value that
                // CommonUtil.getFirstMatchedCode returns is kept on the member.
                if (userInfoJSON.has("propList")) {
                    String propStr = userInfoJSON.getString("propList");
                    if (!TextUtils.isEmpty(propStr)) {
                        JSONArray propArr = new JSONArray(propStr);
                        roomMember.setPropList(CommonUtil.getFirstMatchedCode(propArr));
                    }
                }

                // carInfo is read from the top-level message, not from userInfo. A null, empty or
                // all-whitespace value leaves car null.
                String carInfoStr = getString("carInfo");
                if (!TextUtils.isEmpty(carInfoStr) && !TextUtils.isEmpty(carInfoStr.trim())) {
                    car = new Car();
                    JSONObject carInfo = new JSONObject(carInfoStr);
                    if (carInfo.has("name")) {
                        car.name = carInfo.getString("name");
                    }
                    if (carInfo.has("carPhotoUrl")) {
                        car.photoUrl = carInfo.getString("carPhotoUrl");
                    }
                }
                sortIndex = getInt("sortIndex");

                if (userInfoJSON.has("medal")) {
                    String medalStr = userInfoJSON.getString("medal");
                    if (!TextUtils.isEmpty(medalStr)) {
                        // Only the medal count matters here. The array contents are not stored.
                        JSONArray propArr = new JSONArray(medalStr);
                        if (propArr.length() > 0) {
                            hasMedal = true;
                        }
                    }
                }

                // Medals from userMedal and userMedalList are merged, userMedal first. If neither
                // key exists, setMedals is not called.
                ArrayList<UserMedal> userMedals = null;
                if (userInfoJSON.has("userMedal")) {
                    String medalStr = userInfoJSON.getString("userMedal");
                    userMedals = JsonParser2.parseUserMedals(medalStr);
                }

                if (userInfoJSON.has("userMedalList")) {
                    String medalStr = userInfoJSON.getString("userMedalList");
                    if (userMedals == null) {
                        userMedals = JsonParser2.parseUserMedals(medalStr);
                    } else {
                        userMedals.addAll(JsonParser2.parseUserMedals(medalStr));
                    }
                }

                if (userMedals != null) {
                    roomMember.setMedals(userMedals);
                }

                // This list is always passed to setProps, so a message without "userPropList" sets
                // props to an empty list. Malformed text here ends the list early and keeps the
                // entries already read. A missing "pathPrefix" leaves both URLs
                // unprefixed.
                ArrayList<UserPropBean> userPropBeans = new ArrayList<UserPropBean>();
                if (userInfoJSON.has("userPropList")) {
                    String json = userInfoJSON.getString("userPropList");
                    // Gson's parser yields JsonElements, which GsonUtil maps straight to
                    // UserPropBean.
                    JsonParser parser = new JsonParser();
                    try {
                        for (JsonElement e : parser.parse(json).getAsJsonArray()) {
                            UserPropBean userPropBean = GsonUtil.fromJsonElement(e, UserPropBean.class);
                            // pathPrefix comes from userInfo and is read again for each URL. For
                            // example, prefix "p/" and largeUrl "a.png" give "p/a.png".
                            userPropBean.setLargeUrl(optStringOrEmpty(userInfoJSON, "pathPrefix") + userPropBean.getLargeUrl());
                            userPropBean.setSmallUrl(optStringOrEmpty(userInfoJSON, "pathPrefix") + userPropBean.getSmallUrl());
                            userPropBeans.add(userPropBean);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                if (userPropBeans != null) {
                    roomMember.setProps(userPropBeans);
                }

                if (userInfoJSON.has("specialType")) {
                    roomMember.setSpecialType(userInfoJSON.getInt("specialType"));
                }

                // bLevel is text handed to LevelConfigParser. An empty string leaves the level
                // config untouched.
                if (userInfoJSON.has("bLevel")) {
                    String bLevelJson = userInfoJSON.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevelJson)) {
                        LevelConfigParser parser = new LevelConfigParser();
                        parser.parse(bLevelJson);
                        roomMember.setLevelConfig(parser.getLevelConfig());
                    }
                }

                // optInt gives 0 when a key is missing or not numeric, so these three setters
                // always run.
                roomMember.setFansCount(userInfoJSON.optInt(fansCountKey));
                roomMember.setFollowCount(userInfoJSON.optInt(followCountKey));
                roomMember.setCityId(userInfoJSON.optInt("city"));

                // lastHandUser is read as a nested object, unlike the text-encoded fields above. A
                // string value therefore leaves lastHandUser null.
                if (userInfoJSON.optJSONObject("lastHandUser") != null) {
                    JSONObject handUserJson = userInfoJSON.optJSONObject("lastHandUser");
                    roomMember.lastHandUser = new UserBean();
                    roomMember.lastHandUser.setAccount(handUserJson.optString(nicknameKey));
                    roomMember.lastHandUser.setGender(handUserJson.optInt("gender"));
                    roomMember.lastHandUser.setAvatar(handUserJson.optString(portraitKey));
                    roomMember.lastHandUser.setBalance(handUserJson.optLong(userIdKey));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * After this, getUserBean throws NullPointerException because it calls copy4 on the null
         * field.
         */
        public void release() {
            roomMember = null;
        }

        /**
         * Returns the result of copy4 on the member rather than the field itself. Before
         * parseUserInfo the member is still blank.
         */
        public RoomMember getUserBean() {
            return roomMember.copy4();
        }

        /**
         * 获取字段值，如果该键在jsonObject中则返回其value，反之则返回空串（""）
         *
         * @param jsonObject json对象
         * @param key        键
         */
        private String optStringOrEmpty(JSONObject jsonObject, String key) {
            // Exceptions from getString are swallowed, so the result is never null.
            String value = "";
            try {
                if (jsonObject.has(key)) {
                    value = jsonObject.getString(key);
                }
            } catch (Exception e) {
            }
            return value;
        }
    }
}
