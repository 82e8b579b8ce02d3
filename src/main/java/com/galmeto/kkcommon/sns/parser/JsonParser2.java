/*
 * Turns JSON text from server responses into room, photo and medal objects. parseStream reads an
 * InputStream into one string and hands it to a ResponseParser. parseRoomInfos and parseRoomNodes
 * walk a JSON array of room objects and copy known keys onto LiveRoomNode or RoomNode fields.
 * Relative image paths are joined to a base URL through resolveUrl, and each room node is passed
 * through the fixer from RoomNodeFixerFactory before it is returned. parseRoomNode reads its
 * nested medal string through parseUserMedals. Every parser catches and prints its own exceptions,
 * so callers get a partial or empty result and no exception.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.BasicLibUtils.ModeUtils;
import com.galmeto.kkbasiclib.BasicLibUtils.TypeUtils;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.sns.im.RoomNodeFixerFactory;
import com.galmeto.kkcommon.struct.LiveRoomNode;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonParser2 {

    static String baseUrl = null;


    /**
     * Returns -1 when either argument is null. Returns 91 when the body could not be read or was
     * empty. Otherwise it returns whatever code s.parse gives for the full body. A read failure is
     * caught and leaves json null, so an IOException also ends as 91 rather than propagating.
     */
    public static long parseStream(InputStream in, ResponseParser s) {

        if (in == null || s == null) {
            return -1;
        }

        String json = null;
        try {
            json = readAll(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole body is logged before parsing, including the text "null" when reading failed.
        Logger.info("HtmlParser", "json->" + json);

        if (json != null && !"".equals(json)) {
            return s.parse(json);
        } else {
            return 91;
        }

    }

    public static String resolveUrl(String baseUrl, String relativePath) {
        if (relativePath.startsWith("http://") == true || relativePath.startsWith("https://")) {
            return relativePath;
        }

        return baseUrl + relativePath;
    }

    /**
     * Reads the stream line by line with the platform default charset and appends the lines with
     * their terminators dropped. So "[1,\n2]" becomes "[1,2]". Between JSON tokens this is
     * harmless, since newlines there are only whitespace.
     */
    private static String readAll(InputStream in) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer buf = new StringBuffer();
        String line = null;

        while ((line = br.readLine()) != null) {
            buf.append(line);
        }

        return buf.toString();
    }


    /**
     * 解析房间信息
     *
     * @param baseUrl 可以为null, 用于增加图片
     */
    public static ArrayList<LiveRoomNode> parseRoomInfos(String json,
                                                         String baseUrl) {

        // Elements that fail a cast or a getter throw into the single outer catch, which ends the
        // loop. The returned list then holds only the nodes built before the failing element.
        ArrayList<LiveRoomNode> nodeList = new ArrayList<LiveRoomNode>();
        LiveRoomNode node = null;
        LevelConfigParser levelConfigParser;
        try {
            // Without this, resolveUrl would prefix every relative image path with "null".
            if (baseUrl == null) {
                baseUrl = "";
            }

            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            node = null;
            for (int i = 0; i < size; i++) {

                // JSON null elements are skipped because JSONObject.NULL prints as "null". A
                // string element "null" is skipped the same way.
                if (jsonArray.get(i) != null && !jsonArray.get(i).toString().equals("null")) {
                    // A non-object element, such as a number, throws ClassCastException here and
                    // stops the whole loop.
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    node = new LiveRoomNode();
                    if (object.has("userId")) {
                        node.userId = object.getLong("userId");

                    }

                    // This must run after userId is read, because a missing roomId falls back to
                    // userId. For example, {"userId":5} gives roomId 5, while
                    // {"userId":5,"roomId":0} keeps roomId 0.
                    node.roomId = object.optLong("roomId", node.userId);

                    if (object.has("validId")) {
                        // validId holds JSON text inside a string, so it is parsed a second time.
                        // Malformed text there throws and ends parsing of the remaining array.
                        String validId = object.getString("validId");
                        if (!TextUtils.isEmpty(validId)) {
                            JSONObject newIdObj = new JSONObject(validId);
                            if (newIdObj.has("id")) {
                                node.luckId = newIdObj.getInt("id");
                            }

                            if (newIdObj.has("idType")) {
                                node.luckIdType = newIdObj.getInt("idType");
                            }

                            if (newIdObj.has("newIdType")) {
                                node.luckNewIdType = newIdObj.getInt("newIdType");
                            }

                            if (newIdObj.has("isLight")) {
                                node.luckIdIsLight = newIdObj.getInt("isLight");
                            }

                            if (newIdObj.has("backIcon")) {
                                node.backIcon = newIdObj.getString("backIcon");
                            }

                            if (newIdObj.has("iconType")) {
                                // optInt falls back to 0 when iconType cannot be read as a number;
                                // the getInt calls above would throw instead.
                                node.iconType = newIdObj.optInt("iconType", 0);
                            }
                        }

                    }

                    if (object.has("actorLevel")) {
                        node.actorLevel = object.getInt("actorLevel");
                    }

                    // The avatar prefers the 128 portrait and falls back to the 256 one. With
                    // neither key present, avatar keeps its default.
                    if (object.has("portrait_path_128")) {
                        node.avatar = resolveUrl(baseUrl,
                                object.getString("portrait_path_128"));
                    } else {
                        if (object.has("portrait_path_256")) {
                            node.avatar = resolveUrl(baseUrl,
                                    object.getString("portrait_path_256"));
                        }
                    }

                    if (object.has("roomSource")) {
                        // The raw roomSource number is stored only after TypeUtils.normalizeType
                        // has mapped it.
                        node.roomSource = TypeUtils.normalizeType(object.getInt("roomSource"));

                    }

                    if (object.has("onlineCount")) {
                        node.curMembers = object.getInt("onlineCount");

                    }

                    if (object.has("fansCount")) {
                        node.fansMembers = object.getInt("fansCount");
                    }

                    // The big thumbnail uses the 1280 poster, falling back to the 1280 portrait.
                    // The small thumbnail below follows the same rule at size 256.
                    if (object.has("poster_path_1280")) {
                        node.roomThumb_big = resolveUrl(baseUrl,
                                object.getString("poster_path_1280"));
                    } else {
                        if (object.has("portrait_path_1280")) {
                            node.roomThumb_big = resolveUrl(baseUrl,
                                    object.getString("portrait_path_1280"));
                        }
                    }

                    if (object.has("poster_path_256")) {
                        node.roomThumb_small = resolveUrl(baseUrl,
                                object.getString("poster_path_256"));

                    } else {
                        if (object.has("portrait_path_256")) {
                            node.roomThumb_small = resolveUrl(baseUrl,
                                    object.getString("portrait_path_256"));

                        }
                    }

                    if (object.has("max")) {
                        node.maxMembers = object.getInt("max");

                    }
                    if (object.has("playtime")) {
                        node.playTime = object.getLong("playtime");

                    }

                    if (object.has("richLevel")) {
                        node.richLevel = object.getInt("richLevel");

                    }

                    if (object.has("nickname")) {
                        // nickname and city are trimmed so surrounding whitespace from the server
                        // is not shown.
                        node.roomName = object.getString("nickname").trim();

                    }

                    if (object.has("city")) {
                        node.cityName = object.getString("city").trim();
                    }

                    // roomGender takes priority over gender. When neither key exists, sex becomes
                    // -1.
                    if (object.has("roomGender")) {
                        node.sex = object.getInt("roomGender");
                    } else {
                        node.sex = object.optInt("gender", -1);
                    }

                    if (object.has("contribution")) {
                        node.contribution = object.getLong("contribution");
                    }
                    if (object.has("livestarttime")) {
                        node.livestarttime = object.getLong("livestarttime");
                    }
                    if (object.has("liveendtime")) {
                        node.liveendtime = object.getLong("liveendtime");
                    }
                    if (object.has("signature")) {
                        node.signature = object.getString("signature");
                    }
                    // actorTag is 1 when liveType is present and 0 otherwise. An explicit actorTag
                    // key, read further down, overrides both.
                    if (object.has("liveType")) {
                        node.playState = object.getInt("liveType");
                        node.actorTag = 1;
                    } else {
                        node.actorTag = 0;
                    }

                    if (object.has("isRookie")) {
                        node.isNewBeauty = object.getInt("isRookie");
                    }

                    if (object.has("isWeekly")) {
                        node.isWeekStar = object.getInt("isWeekly");
                    }

                    if (object.has("sideLabelContent")) {
                        node.sideLabelContent = object.getString("sideLabelContent");
                    }

                    if (object.has("roomMode")) {
                        node.roomMode = object.getInt("roomMode");
                    }

                    if (object.has("icon")) {
                        node.roomIcon = object.getInt("icon");
                    }

                    if (object.has("amount")) {
                        node.amount = object.getLong("amount");
                    }

                    if (object.has("portrait_path_48")) {
                        node.avator48 = resolveUrl(baseUrl,
                                object.getString("portrait_path_48"));
                    }

                    if (object.has("roomTheme")) {
                        node.roomTheme = object.getString("roomTheme");
                    }

                    // A missing screenType is treated as 1 before ModeUtils.normalizeMode maps it
                    // onto streamType.
                    node.streamType = ModeUtils.normalizeMode(object.optInt("screenType", 1));

                    // bLevel is a config string handed to a fresh LevelConfigParser. An empty
                    // string leaves levelNode at its default.
                    if (object.has("bLevel")) {
                        String value = object.getString("bLevel");
                        if (!TextUtils.isEmpty(value)) {
                            levelConfigParser = new LevelConfigParser();
                            levelConfigParser.parse(value);
                            node.levelNode = levelConfigParser.getLevelConfig();
                        }

                    }

                    if (object.has("isOpenGuardCar")) {
                        node.isOpenGuardCar = object.getBoolean("isOpenGuardCar");
                    }

                    if (object.has("actorTag")) {
                        node.actorTag = object.getInt("actorTag");
                    }

                    if (object.has("giftCount")) {
                        node.joinTime = object.getLong("giftCount");
                    }
                    // A new fixer is created for each node. Its result is cast back to
                    // LiveRoomNode, so the fixer must return the same subtype it was given.
                    node = (LiveRoomNode) RoomNodeFixerFactory.create().fix(node);

                    nodeList.add(node);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return nodeList;
    }

    /**
     * 解析房间信息
     *
     * @param baseUrl 可以为null, 用于增加图片
     */
    public static ArrayList<RoomNode> parseRoomNodes(String json,
                                                     String baseUrl) {

        // Parsing of each element is delegated to parseRoomNode. That method swallows its own
        // field errors, so an element with one bad field still adds a partly filled node. Only an
        // unparsable array or a non-object element ends the loop early.
        ArrayList<RoomNode> nodeList = new ArrayList<RoomNode>();

        try {
            // The null check is needed here because parseRoomNode does not replace a null baseUrl
            // itself.
            if (baseUrl == null) {
                baseUrl = "";
            }

            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                if (jsonArray.get(i) != null && !jsonArray.get(i).toString().equals("null"))
                    nodeList.add(parseRoomNode((JSONObject) jsonArray.get(i), baseUrl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nodeList;
    }

    /**
     * Builds one RoomNode from a room object. A null object returns an empty node that skips the
     * fixer. An exception part way through returns the node with the fields set so far, and the
     * fixer call at the end is skipped. baseUrl must be non-null, as parseRoomNodes ensures, or
     * relative image paths get a "null" prefix.
     */
    public static RoomNode parseRoomNode(JSONObject object, String baseUrl) {
        LevelConfigParser levelConfigParser;
        RoomNode node = new RoomNode();
        if (object != null)
            try {
                // Unlike parseRoomInfos, a roomId that is missing or explicitly 0 is replaced by
                // userId. For example, {"roomId":0,"userId":5} gives roomId 5. If userId is
                // absent, roomId stays 0.
                node.roomId = object.optLong("roomId");
                if (object.has("userId")) {
                    node.userId = object.getLong("userId");
                    if (node.roomId == 0) {
                        node.roomId = node.userId;
                    }
                }

                if (object.has("validId")) {
                    String validId = object.getString("validId");
                    if (!TextUtils.isEmpty(validId)) {
                        // validId is JSON text stored as a string and is parsed a second time. A
                        // parse error stops filling the node from this point on.
                        JSONObject newIdObj = new JSONObject(validId);
                        if (newIdObj.has("id")) {
                            node.luckId = newIdObj.getInt("id");
                        }

                        if (newIdObj.has("idType")) {
                            node.luckIdType = newIdObj.getInt("idType");
                        }

                        if (newIdObj.has("newIdType")) {
                            node.luckNewIdType = newIdObj.getInt("newIdType");
                        }

                        if (newIdObj.has("isLight")) {
                            node.luckIdIsLight = newIdObj.getInt("isLight");
                        }

                        if (newIdObj.has("backIcon")) {
                            node.backIcon = newIdObj.getString("backIcon");
                        }

                        if (newIdObj.has("iconType")) {
                            node.iconType = newIdObj.optInt("iconType", 0);
                        }
                    }

                }

                if (object.has("actorLevel")) {
                    node.actorLevel = object.getInt("actorLevel");
                }

                // Avatar order is the 128 portrait, then the 256 portrait.
                if (object.has("portrait_path_128")) {
                    node.avatar = resolveUrl(baseUrl,
                            object.getString("portrait_path_128"));
                } else {
                    if (object.has("portrait_path_256")) {
                        node.avatar = resolveUrl(baseUrl,
                                object.getString("portrait_path_256"));
                    }
                }

                if (object.has("roomSource")) {
                    node.roomSource = TypeUtils.normalizeType(object.getInt("roomSource"));

                }

                if (object.has("onlineCount")) {
                    node.curMembers = object.getInt("onlineCount");

                }

                // The big thumbnail tries the 1280 poster, then the 1280 portrait, then the 756
                // portrait. The first key present wins.
                if (object.has("poster_path_1280")) {
                    node.roomThumb_big = resolveUrl(baseUrl,
                            object.getString("poster_path_1280"));
                } else {
                    if (object.has("portrait_path_1280")) {
                        node.roomThumb_big = resolveUrl(baseUrl,
                                object.getString("portrait_path_1280"));
                    } else if (object.has("portrait_path_756")) {
                        node.roomThumb_big = resolveUrl(baseUrl,
                                object.getString("portrait_path_756"));
                    }
                }

                // The small thumbnail tries, in this order, poster_path_400, poster_path_272,
                // portrait_path_256 and portrait_path_272. A portrait_path_272 is used only when
                // the other three are absent.
                if (object.has("poster_path_400")) {
                    node.roomThumb_small = resolveUrl(baseUrl,
                            object.getString("poster_path_400"));

                } else if (object.has("poster_path_272")) {
                    node.roomThumb_small = resolveUrl(baseUrl,
                            object.getString("poster_path_272"));
                } else if (object.has("portrait_path_256")) {
                    node.roomThumb_small = resolveUrl(baseUrl,
                            object.getString("portrait_path_256"));

                } else if (object.has("portrait_path_272")) {
                    node.roomThumb_small = resolveUrl(baseUrl,
                            object.getString("portrait_path_272"));
                }

                // The animated image and its still frame are resolved against baseUrl like the
                // other image paths.
                if(object.has("gif")){
                    node.room_gif = resolveUrl(baseUrl,object.getString("gif"));
                }
                if(object.has("gifFrame")){
                    node.room_gif_static = resolveUrl(baseUrl,object.getString("gifFrame"));
                }

                if (object.has("max")) {
                    node.maxMembers = object.getInt("max");

                }
                if (object.has("playtime")) {
                    node.playTime = object.getLong("playtime");

                }

                if (object.has("richLevel")) {
                    node.richLevel = object.getInt("richLevel");

                }

                if (object.has("nickname")) {
                    node.roomName = object.getString("nickname").trim();

                }

                if (object.has("city")) {
                    node.cityName = object.getString("city").trim();
                }

                // recommendType and recommendAttribute always get assigned, becoming 0 when their
                // keys are absent.
                node.recommendType = object.optInt("recommendType");

                node.recommendAttribute = object.optInt("recommendAttribute");

                // roomGender wins over gender. With neither key present, sex becomes -1.
                if (object.has("roomGender")) {
                    node.sex = object.getInt("roomGender");
                } else {
                    node.sex = object.optInt("gender", -1);
                }

                if (object.has("contribution")) {
                    node.contribution = object.getLong("contribution");
                }
                if (object.has("livestarttime")) {
                    node.livestarttime = object.getLong("livestarttime");
                }
                if (object.has("liveendtime")) {
                    node.liveendtime = object.getLong("liveendtime");
                }
                if (object.has("signature")) {
                    node.signature = object.getString("signature");
                }
                // actorTag is derived from the presence of liveType here. An actorTag key further
                // down overwrites it.
                if (object.has("liveType")) {
                    node.playState = object.getInt("liveType");
                    node.actorTag = 1;
                } else {
                    node.actorTag = 0;
                }

                if (object.has("isRookie")) {
                    node.isNewBeauty = object.getInt("isRookie");
                }

                if (object.has("isWeekly")) {
                    node.isWeekStar = object.getInt("isWeekly");
                }

                if (object.has("sideLabelContent")) {
                    node.sideLabelContent = object.getString("sideLabelContent");
                }

                // When the key is present but not numeric, sideLabelColor becomes 1. When the key
                // is absent, the field keeps its default.
                if (object.has("sideLabelColor")) {
                    node.sideLabelColor = object.optInt("sideLabelColor", 1);
                }

                // optString gives an empty string when the key is missing, so this field is always
                // assigned.
                node.privilegeLabelPath = object.optString("privilegeLabelPath");

                if (object.has("modeLabelPath")) {
                    node.modeLabelPath = object.getString("modeLabelPath");
                }

                if (object.has("roomMode")) {
                    node.roomMode = object.getInt("roomMode");
                }

                if (object.has("icon")) {
                    node.roomIcon = object.getInt("icon");
                }

                if (object.has("amount")) {
                    node.amount = object.getLong("amount");
                }

                if (object.has("portrait_path_48")) {
                    node.avator48 = resolveUrl(baseUrl,
                            object.getString("portrait_path_48"));
                }

                if (object.has("roomTheme")) {
                    node.roomTheme = object.getString("roomTheme");
                }

                // A missing screenType defaults to 1 before ModeUtils.normalizeMode is applied.
                node.streamType = ModeUtils.normalizeMode(object.optInt("screenType", 1));

                // A non-empty bLevel string is parsed into levelNode by a fresh LevelConfigParser.
                if (object.has("bLevel")) {
                    String value = object.getString("bLevel");
                    if (!TextUtils.isEmpty(value)) {
                        levelConfigParser = new LevelConfigParser();
                        levelConfigParser.parse(value);
                        node.levelNode = levelConfigParser.getLevelConfig();
                    }
                }

                if (object.has("isOpenGuardCar")) {
                    node.isOpenGuardCar = object.getBoolean("isOpenGuardCar");
                }

                if (object.has("actorTag")) {
                    node.actorTag = object.getInt("actorTag");
                }

                // optString returns the text of this value; when the value is a JSON array, that
                // text is the array's JSON, so both string and array forms reach parseUserMedals.
                if (object.has("userMedalList")) {
                    // json字符串
                    String medalString = object.optString("userMedalList");
                    Logger.debug("userMedalList", "name == " + node.nickName  + "medalString == " + medalString);
                    if (!TextUtils.isEmpty(medalString)) {
                        node.setMedalList(parseUserMedals(medalString));
                    }
                }

                Logger.info("HtmlParser", "roomlist add->" + node);

                // The fixer's returned node replaces the local one and is what the method returns.
                node = RoomNodeFixerFactory.create().fix(node);


            } catch (Exception e) {
                e.printStackTrace();
            }
        return node;
    }

    /**
     * Stores photo URLs exactly as received, without resolveUrl. JSON null elements are not
     * skipped: a null or non-object element throws, and the list holds only the photos before it.
     */
    public static ArrayList<PhotoInfo> parsePhotos(String json) {

        ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
        PhotoInfo node;
        try {

            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            node = null;
            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                node = new PhotoInfo();

                if (object.has("photoId")) {
                    node.photoId = object.getInt("photoId");
                }

                if (object.has("photo_path_1280")) {
                    node.photoUrl = object.getString("photo_path_1280");
                }

                if (object.has("photo_path_128")) {
                    node.thumbUrl = object.getString("photo_path_128");
                }

                Logger.info("HtmlParser", "add photo->" + node);
                photoList.add(node);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoList;
    }

    /**
     * A null json returns an empty list at once. Otherwise any failing element ends the loop,
     * keeping the medals already added.
     */
    public static ArrayList<UserMedal> parseUserMedals(String json) {

        ArrayList<UserMedal> userMedalList = new ArrayList<UserMedal>();
        UserMedal node;
        try {
            if (json == null) {
                return userMedalList;
            }
            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            node = null;
            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                node = new UserMedal();

                if (object.has("medalId")) {
                    node.setMedalId(object.getLong("medalId"));
                }

                if (object.has("medalTitle")) {
                    node.setName(object.getString("medalTitle"));
                }

                if (object.has("medalType")) {
                    node.setMedalType(object.getInt("medalType"));
                }

                if (object.has("familyId")) {
                    node.setMedalStatus(object.getInt("familyId"));
                }

                // leftTime is stored as given. When medalExpireTime is also present, it overrides
                // leftTime because it is applied second.
                if (object.has("leftTime")) {
                    node.setExpireTime(object.getLong("leftTime"));
                }

                if (object.has("medalExpireTime")) {
                    // Converts the absolute expiry into time remaining relative to now. For
                    // example, an expiry of now plus 60000 gives 60000. A past expiry gives a
                    // negative value.
                    node.setExpireTime(object.getLong("medalExpireTime") - System.currentTimeMillis());
                }

                if (object.has("medalLevel")) {
                    node.setPosition(object.getInt("medalLevel"));
                }

                if (object.has("medalDesc")) {
                    node.setDescription(object.getString("medalDesc"));
                }

                if (object.has("isTop")) {
                    node.setRank(object.getInt("isTop"));
                }

                // The same bright value is written to both count and popularity.
                if (object.has("bright")) {
                    node.setCount(object.getInt("bright"));
                    node.setPopularity(object.getInt("bright"));
                }

                if (object.has("medalMedalUrl")) {
                    // medalMedalUrl is JSON text inside a string. phone_small becomes the icon URL
                    // and phone_large becomes the small icon URL. Malformed text throws and ends
                    // the whole list.
                    JSONObject iconJsonObject = new JSONObject(object.getString("medalMedalUrl"));
                    if (iconJsonObject.has("phone_small")) {
                        node.setIconUrl(iconJsonObject.getString("phone_small"));
                    }

                    if (iconJsonObject.has("phone_large")) {
                        node.setSmallIconUrl(iconJsonObject.getString("phone_large"));
                    }
                }

                Logger.info("HtmlParser", "add photo->" + node);
                userMedalList.add(node);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userMedalList;
    }

    /**
     * 解析勋章列表数据
     *
     * @param keepEnd 结束时间为空是否拼-1
     */
    public static ArrayList<UserMedal> parseMedalList(String json, boolean keepEnd) {

        // Unlike parseUserMedals, each element has its own try block. A bad element is printed and
        // skipped, and parsing continues with the next one.
        ArrayList<UserMedal> userMedalList = new ArrayList<UserMedal>();
        UserMedal node;
        try {
            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            node = null;
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    node = new UserMedal();

                    if (object.has("medalId")) {
                        node.setMedalId(object.getLong("medalId"));
                    }

                    if (object.has("medalTitle")) {
                        node.setName(object.getString("medalTitle"));
                    }

                    if (object.has("medalType")) {
                        node.setMedalType(object.getInt("medalType"));
                    }

                    // endTime becomes time remaining relative to now; for example, now plus 5000
                    // gives 5000. When the key is missing, keepEnd true stores -1, while keepEnd
                    // false leaves the expiry at its default.
                    if (object.has("endTime")) {
                        node.setExpireTime(object.getLong("endTime") - System.currentTimeMillis());
                    } else if (keepEnd) {
                        node.setExpireTime(-1L);
                    }

                    if (object.has("medalDesc")) {
                        node.setDescription(object.getString("medalDesc"));
                    }

                    // Every medal parsed here gets a count of 1.
                    node.setCount(1);

                    // The raw medalIcon string is set first for both URLs. It stays in place when
                    // the string parses as JSON but lacks the phone_small or phone_large keys.
                    if (object.has("medalIcon")) {
                        node.setIconUrl(object.getString("medalIcon"));
                        node.setSmallIconUrl(object.getString("medalIcon"));
                    }

                    if (object.has("medalIcon")) {
                        try {
                            JSONObject iconJsonObject = new JSONObject(object.getString("medalIcon"));
                            if (iconJsonObject.has("phone_small")) {
                                node.setIconUrl(iconJsonObject.getString("phone_small"));
                            }

                            if (iconJsonObject.has("phone_large")) {
                                node.setSmallIconUrl(iconJsonObject.getString("phone_large"));
                            }
                        } catch (Exception e) {
                            node.setIconUrl("");
                            node.setSmallIconUrl("");
                        }
                    }

                    // medalRefId becomes the sort order, and a missing key gives 0.
                    node.setSortOrder(object.optInt("medalRefId"));


                    // lightState is stored as the medal's popularity. Without the key, popularity
                    // keeps its default.
                    if(object.has("lightState")) {
                        node.setPopularity(object.getInt("lightState"));
                    }

                    Logger.info("HtmlParser", "add photo->" + node);
                    userMedalList.add(node);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userMedalList;
    }

    /**
     * Same as parseMedalList with keepEnd false, so a medal without endTime keeps its default
     * expiry instead of -1.
     */
    public static ArrayList<UserMedal> parseMedalListDefault(String json) {
        return parseMedalList(json, false);
    }

}
