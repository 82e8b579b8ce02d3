/*
 * Builds the JSON text of each request the client sends over the room socket, one static method
 * per request kind. Every method fills a fresh JSONObject whose MsgTag identifies the request,
 * adds that request's fields and returns toString(). Many requests also carry platform 2 and
 * RuntimeConfig.softVersion, and session values are read from CommonSetting, EnterFromManager and
 * ConfigMap at call time. A thrown error is printed and the fields added before it are still
 * returned, so a caller always gets a string.
 */
package com.galmeto.kkcommon.sns.socket;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.TagConstants;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.EnterFromManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessageBuilder {

    /**
     * userId and token are sent only when a token exists; a session that needs login and has a
     * positive self id is sent as guestId, plus the stored visitor nickname when that is
     * non-empty. from is added only when positive, while enterFrom is always sent.
     */
    public static String buildEnterRoom(long roomId, int source) {
        JSONObject temp = new JSONObject();
        try {
            // Put first, so even a payload cut short by an exception below still carries the tag.
            temp.put("MsgTag", 10010201);
            temp.put("roomId", roomId);
            temp.put("roomSource", source);
            temp.put("platform", 2);
            if (CommonSetting.getInstance().getToken() != null) {
                temp.put("userId", CommonSetting.getInstance().getSelfId());
                temp.put("token", CommonSetting.getInstance().getToken());
            }

            if(CommonSetting.getInstance().needsLogin() && CommonSetting.getInstance().getSelfId() > 0){
                    temp.put("guestId", CommonSetting.getInstance().getSelfId());
                    String name = ConfigMap.getInstance().getValue(TagConstants.VisitorKeys.visitorNameKey);
                    if(!TextUtils.isEmpty(name)){
                        temp.put("nickname", name);
                    }
            }
            // appId, softVersion, container and enterFrom are sent on every enter request.
            temp.put("appId", RuntimeConfig.appId);
            temp.put("softVersion", RuntimeConfig.softVersion);
            temp.put("container", 1);
            temp.put("enterFrom", EnterFromManager.getInstance().getEnterFrom());
            if (EnterFromManager.getInstance().getFrom() > 0) {
                temp.put("from", EnterFromManager.getInstance().getFrom());
            }
            // If this conversion throws, the catch below drops c and V while keeping every key
            // added before them.
            temp.put("c", Integer.valueOf(CommonSetting.getInstance().getChannel()));
            temp.put("V", CommonUtil.getVersionCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * nickname is put as given; with Android's JSONObject a null value removes the key instead of
     * sending it.
     */
    public static String buildUserLevelInfo(long userLevelHistId, String nickname, int richLevel) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010540);
            temp.put("nickname", nickname);
            temp.put("richLevel", richLevel);
            temp.put("userLevelHistId", userLevelHistId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    public static String buildChatMessage(int type, long receiver, String content, int svipEmotion, int roomId) {

        // Same message with no replaceList key.
        return buildChatMessageWithReplace(type, receiver, content, svipEmotion, roomId, null);
    }

    /**
     * contentType is always 1, and the int roomId is sent under the key id.
     */
    public static String buildChatMessageWithReplace(int type, long receiver, String content, int svipEmotion, int roomId, HashMap<String, Long> replaceTags) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010209);
            temp.put("chatType", type);
            temp.put("dUserId", receiver);
            temp.put("contentType", 1);
            temp.put("content", content);
            temp.put("svipEmotion", svipEmotion);
            temp.put("id", roomId);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
            // Each map entry becomes a two-string array [key, value] with the Long turned into
            // text, e.g. {"a": 42} gives [["a","42"]] and a null Long gives "null"; order follows
            // HashMap iteration, and a null or empty map omits replaceList.
            if (replaceTags != null && replaceTags.size() > 0) {
                JSONArray ja = new JSONArray();
                for (String key : replaceTags.keySet()) {
                    String value = "" + replaceTags.get(key);
                    ArrayList<String> tmpList = new ArrayList<>();
                    tmpList.add(key);
                    tmpList.add(value);
                    ja.put(new JSONArray(tmpList));
                }
                temp.put("replaceList", ja);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * A chat message to one user: chatType is the given flag and the receiver is userId.
     */
    public static String buildTargetedMessage(long userId, String content, int flag) {
        return buildChatMessage(flag, userId, content, 0, 0);
    }

    /**
     * Asks again for the gift tab refresh that arrives as 10010804.
     */
    public static String buildRefreshRequest() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010804);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Asks for the stock gift list that arrives as 10010384 ("giftList").
     */
    public static String buildStockGiftListRequest() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010384);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    public static String buildSoftVersion() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010409);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }


    /**
     * Carries only the tag, with no platform or version.
     */
    public static String buildHeartbeat() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010438);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    /**
     * Shares tag 10010804 with buildRefreshRequest but sends icon instead of platform and
     * softVersion.
     */
    public static String buildIconRequest() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010804);
            temp.put("icon", 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Tag only; no platform or version is sent.
     */
    public static String buildTagOnlyRequest() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010539);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    /**
     * Same fields as buildPlatformInfo, under a different tag.
     */
    public static String buildPlatformVersion() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010266);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Indices are sent as given; no range or order check is made.
     */
    public static String buildRangeRequest(int startIndex, int endIndex) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010206);
            temp.put("platform", 2);
            temp.put("startIndex", startIndex);
            temp.put("endIndex", endIndex);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    public static String buildPlatformInfo() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010233);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    /**
     * repeat picks the count key: true sends storeHouseCount, false sends giftCount, never both;
     * e.g. count 5 with repeat true gives storeHouseCount 5 and no giftCount. hitAgain 1 is added
     * only when againSend is true, and hitCount is always sent.
     */
    public static String buildSendGift(int giftId, long receiver, int count, boolean repeat, boolean againSend, long artistId, int moneyvalueType, int hitCount) {

        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010208);
            temp.put("giftId", giftId);
            temp.put("dUserId", receiver);
            temp.put("artistId", artistId);
            temp.put("moneyType", moneyvalueType);
            if (againSend) {
                temp.put("hitAgain", 1);
            }
            if (repeat) {
                temp.put("storeHouseCount", count);
            } else {
                temp.put("giftCount", count);
            }
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
            temp.put("hitCount", hitCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }


    /**
     * Same tag and count rules as buildSendGift, but it adds userLevelHistId and sends no
     * hitCount.
     */
    public static String buildSendGiftWithLevel(int giftId, long receiver, int count, boolean repeat, boolean againSend, long artistId, int moneyvalueType, long userLevelHistId) {

        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010208);
            temp.put("giftId", giftId);
            temp.put("dUserId", receiver);
            temp.put("artistId", artistId);
            temp.put("moneyType", moneyvalueType);
            temp.put("userLevelHistId", userLevelHistId);
            if (againSend) {
                temp.put("hitAgain", 1);
            }
            if (repeat) {
                temp.put("storeHouseCount", count);
            } else {
                temp.put("giftCount", count);
            }
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    /**
     * One gift id per request; buildGiftIdsQuery sends a list instead.
     */
    public static String buildGiftQuery(int giftId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010386);
            temp.put("giftId", giftId);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    public static String buildGiftIdsQuery(ArrayList<Integer> giftIds) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010388);
            // A null or empty list omits giftIds, leaving only tag, platform and version.
            if (giftIds != null && giftIds.size() > 0) {
                temp.put("giftIds", new JSONArray(giftIds));
            }

            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    /**
     * userId is sent as given, with no positivity check of the kind buildRoomQuery applies to
     * roomId.
     */
    public static String buildUserQuery(long userId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010223);
            temp.put("userId", userId);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Same tag and fields as buildUserQuery with interval 1 added, the only difference between the
     * two payloads.
     */
    public static String buildUserSubscribe(long userId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010223);
            temp.put("userId", userId);
            temp.put("interval", 1);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Same shape as buildUserQuery under a different tag.
     */
    public static String buildUserStatus(long userId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010224);
            temp.put("userId", userId);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    public static String buildRoomQuery(long roomId, int c) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010264);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
            // i and c are each sent only when positive, so 0 or a negative value leaves that key
            // out.
            if (roomId > 0) {
                temp.put("i", roomId);
            }

            if (c > 0) {
                temp.put("c", c);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Tag-only message: the payload is just MsgTag.
     */
    public static String buildMsg10010814() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010814);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    public static String buildMsg10010815() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010815);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }


    public static String buildMsg10010375() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010375);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }


    public static String buildUserInfo(long id) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010320);
            temp.put("userId", id);
            temp.put("platform", 2);
            temp.put("softVersion", RuntimeConfig.softVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * A different tag from buildSendGift, carrying only receiver and gift id, with no count,
     * platform or version.
     */
    public static String buildGiftSend(long dUserId, int giftId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10020012);
            temp.put("dUserId", dUserId);
            temp.put("giftId", giftId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }


    public static String buildMsg10010395() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010395);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp.toString();
    }


    public static String buildMsg10010327() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010327);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    public static String buildMsg10010428() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010428);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    public static String buildMsg10010429() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010429);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();

    }

    /**
     * The id is sent under propId, with no platform or version.
     */
    public static String buildPropRequest(long id) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010431);
            temp.put("propId", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * The roomId argument is sent under the key punishmentId.
     */
    public static String buildPunishmentQuery(int roomId) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10010434);
            temp.put("punishmentId", roomId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();
    }

    /**
     * Tag only, like the other buildMsg methods.
     */
    public static String buildMsg10022014() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10022014);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();
    }


    /**
     * Same propId field as buildPropRequest but under a different tag.
     */
    public static String buildPropUse(long id) {
        JSONObject temp = new JSONObject();
        try {
            temp.put("MsgTag", 10022015);
            temp.put("propId", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();

    }
}
