/*
 * Builds statistics events and hands them to the StatManager singleton. Most methods put their
 * arguments into a JSONObject, log it, and call recordEvent, or recordEventFull when there is an
 * extra third value such as a room id or AppEnvironment.cacheTimeout. The page methods record
 * actions and keep the static currentPage: action "99" sets it, "97" or "98" clears it, and
 * getPageName prefers it over the name the caller passes. A JSONException drops the event and only
 * prints its stack trace.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.statistics.StatManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkReporter {

    private static final String TAG = RemarkReporter.class.getSimpleName();
    private static String currentPage = null;

    /**
     * Sets the session time and source id on every launch; the user id is set only when login is
     * true.
     */
    public static void reportLaunch(long launchedTime, boolean login) {
        StatManager.getInstance().setSessionTime(launchedTime);
        StatManager.getInstance().setSourceId(CommonUtil.getAccountStatus());
        if (login) {
            StatManager.getInstance().setUserId(CommonUtil.getTimestamp());
        }
    }

    /**
     * Each map entry becomes a JSON field with its value as given. The field order follows HashMap
     * iteration, so it is not fixed.
     */
    public static void insertNormalRemark(String pName, String action, HashMap<String, Object> params) {
        try {
            JSONObject json = new JSONObject();
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                json.put(entry.getKey(), entry.getValue());
            }
            String jsonStr = json.toString();

            Logger.info(TAG, "==insertNormalRemark ========> pName=" + pName + "," + action + "," + jsonStr);
            Logger.info(TAG, "==insertNormalRemark---" + "\n" +
                    "pageName: " + PageUtil.getPageName(pName) + "\n" +
                    "action :" + PageUtil.Action.getActionName(action) + "\n" +
                    "jsonStr = " + jsonStr);

            // A positive cacheTimeout is sent as the extra third value; otherwise the shorter
            // recordEvent call is used.
            if (AppEnvironment.cacheTimeout > 0) {
                StatManager.getInstance().recordEventFull(pName, action, String.valueOf(AppEnvironment.cacheTimeout), jsonStr);
            } else {
                StatManager.getInstance().recordEvent(pName, action, jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the page most recently opened with action "99", or the given name when no page is
     * open or the last one was closed.
     */
    public static String getPageName(String pageName) {
        return !TextUtils.isEmpty(currentPage) ? currentPage : pageName;
    }

    /**
     * The context argument is not used.
     */
    public static void insertNormalPage(Context context, String pName, String action) {
        Logger.info(TAG, "==insertNormalPage ========> pName=" + pName + "," + action);
        StatManager.getInstance().recordAction(pName, action);

        // "99" makes this page the current one; "97" or "98" clears currentPage, whatever page it
        // held.
        if ("99".equals(action)) {
            currentPage = pName;
        } else if ("97".equals(action) || "98".equals(action)) {
            currentPage = null;
        }
    }

    /**
     * Does the same as insertNormalPage, but also logs the readable page and action names that
     * PageUtil returns.
     */
    public static void insertNormalPageLogged(String pageId, String action) {
        Logger.info(TAG, "==insertNormalPage ========> pName=" + pageId + "," + action);
        Logger.info(TAG, "==insertNormalPage--- " +
                "pageId: " + pageId + ", " +
                "pageName: " + PageUtil.getPageName(pageId) + ", " +
                "action :" + PageUtil.Action.getActionName(action));

        StatManager.getInstance().recordAction(pageId, action);

        if ("99".equals(action)) {
            currentPage = pageId;
        } else if ("97".equals(action) || "98".equals(action)) {
            currentPage = null;
        }
    }

    /**
     * Arguments alternate key and value, so their count must be even: ("a","1","b","2") gives
     * {a:"1", b:"2"}. With no pairs, only the page action is recorded and no event is sent.
     */
    public static void insertNormalRemarkPairs(String pageId, String action, String... pairs) {
        if (pairs.length == 0) {
            insertNormalPageLogged(pageId, action);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            for (int i = 0; i < pairs.length; ) {
                String key = pairs[i++];
                String value = pairs[i++];
                params.put(key, value);
            }

            insertNormalRemark(pageId, action, params);
        }
    }

    public static void insertRoomPage(String pName, String action, long roomId, HashMap<String, Object> params) {
        // Stays null when params is null or empty, so the event is sent with no JSON.
        String jsonStr = null;
        try {
            if (params != null && !params.isEmpty()) {
                JSONObject json = new JSONObject();
                Set<Map.Entry<String, Object>> set = params.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    json.put(entry.getKey(), entry.getValue());
                }
                jsonStr = json.toString();
            }

            Logger.info(TAG, "==insertRoomPage ========> pName=" + pName + "," + action + "," + roomId + "," + jsonStr);
            // The room id is sent as the extra third value. Unlike the other event methods, this
            // one also updates currentPage.
            StatManager.getInstance().recordEventFull(pName, action,
                    String.valueOf(roomId), jsonStr);
            if ("99".equals(action)) {
                currentPage = pName;
            } else if ("97".equals(action) || "98".equals(action)) {
                currentPage = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public static void insertPlatformRegisterRemark(Context context, String pName, String action, int platform) {
        try {
            JSONObject json = new JSONObject();
            json.put("platfrom", platform);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertPlatformRegisterRemark---" + pName + ":" + action);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void insertLoginPhoneRemark(String pName, String action, String phone) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertLoginPhoneRemark---" + pName + ":" + action);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void insertLoginNameRemark(String pName, String action, String actorName) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", actorName);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertLoginNameRemark---" + pName + ":" + action);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First closes fPName with "98" on success or "97" otherwise, and both clear currentPage. With
     * reload, pName is then recorded as opened ("99"); without it, pName only becomes currentPage
     * and no event is sent.
     */
    public static void insertNormalPageFlagged(Context context, String fPName, String pName, boolean succeeded, boolean reload) {
        insertNormalPage(context, fPName, succeeded ? "98" : "97");
        if (reload) {
            insertNormalPage(context, pName, "99");
        } else {
            currentPage = pName;
        }
    }

    public static void insertProfileRemark(Context context, String pName, String action, long userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertProfileRemark---" + pName + ":" + action);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the id and url into a map and reuses insertNormalRemark, so the cacheTimeout rule
     * applies here too.
     */
    public static void insertActivityRemark(Context context, String pName, String action, int acId, String acUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("actyId", acId);
        params.put("actyUrl", acUrl);

        insertNormalRemark(pName, action, params);
    }

    /**
     * isStart picks the field name: "sTime" for a start and "eTime" otherwise. The time string is
     * sent as given.
     */
    public static void insertTimeRemark(String pName, String action, boolean isStart, String time) {
        HashMap<String, Object> params = new HashMap<>();
        if (isStart) {
            params.put("sTime", time);
        } else {
            params.put("eTime", time);
        }

        insertNormalRemark(pName, action, params);
    }

    public static void insertKeyRemark(String pName, String action, String key) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);

        insertNormalRemark(pName, action, params);
    }

    /**
     * Sends nothing for null or empty JSON, so no event is recorded with an empty payload.
     */
    public static void insertRemarkIfNotEmpty(String pName, String action, String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        }
    }

    public static void insertRechargeRemark(Context context, String pName, String action, int money) {
        try {
            JSONObject json = new JSONObject();
            json.put("money", money);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertRechargeRemark---" + pName + ":" + action);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void insertRechargeOrderRemark(Context context, String pName, String action, String orderId) {
        try {
            JSONObject json = new JSONObject();
            // A null order id is sent as an empty string.
            json.put("order_id", orderId == null ? "" : orderId);

            // A positive cacheTimeout goes into the JSON "roomId" field here, not into a third
            // argument.
            if (AppEnvironment.cacheTimeout > 0) {
                json.put("roomId", AppEnvironment.cacheTimeout);
            }

            Logger.info(TAG, "==insertRechargeRemark---" + pName + ":" + action + ":" + orderId + ":" + json.optString("roomId"));
            StatManager.getInstance().recordEvent(pName, action, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cateId and prsId are added only when they are not empty; roomSrc is sent both as a JSON
     * field and as the third value.
     */
    public static void insert2RoomRemark(Context context, String pName, String action, long roomSrc, String cateId, String prsId) {
        try {
            JSONObject json = new JSONObject();
            json.put("roomId", roomSrc);
            json.put("netType", CommonUtil.getNetworkType());
            if (!TextUtils.isEmpty(cateId)) {
                json.put("cateId", cateId);
            }

            if (!TextUtils.isEmpty(prsId)) {
                json.put("pos", prsId);
            }

            String jsonStr = json.toString();
            Logger.info(TAG, "==insert2RoomRemark---" + pName + ":" + action + ":" + cateId + ":" + prsId);
            StatManager.getInstance().recordEventFull(pName, action, roomSrc + "", jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开直播上报，加roomId字段
     */
    public static void insert2RoomRemarkWithType(Context context, String pName, String action, long roomId, String cateId, String pos, int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("roomId", roomId);
            json.put("netType", CommonUtil.getNetworkType());
            // type is added only when it is positive.
            if (type > 0) {
                json.put("type", type);
            }
            if (!TextUtils.isEmpty(cateId)) {
                json.put("cateId", cateId);
            }

            if (!TextUtils.isEmpty(pos)) {
                json.put("pos", pos);
            }

            String jsonStr = json.toString();
            Logger.info(TAG, "==insert2RoomRemark---" + pName + ":" + action + ":" + cateId + ":" + pos + ":" + type);
            StatManager.getInstance().recordEventFull(pName, action, roomId + "", jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开直播间上报
     */
    public static void insertRoomOpenRemark(Context context, long roomId, long startDuration, long socketDuration, int openRoomFlag) {
        try {
            JSONObject json = new JSONObject();
            json.put("roomId", roomId);
            json.put("netType", CommonUtil.getNetworkType());
            // Each duration and the flag is added only when it is positive; a value of 0 leaves
            // that field out.
            if (startDuration > 0) {
                json.put("videoTime", startDuration);
            }
            if (socketDuration > 0) {
                json.put("socketTime", socketDuration);
            }
            if (openRoomFlag > 0) {
                json.put("fromType", openRoomFlag);
            }

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertRoomOpenRemark---300:99:" + startDuration + ":" + socketDuration + ":" + openRoomFlag);
            // The page "300" and action "99" are fixed here; unlike the page methods, this call
            // leaves currentPage unchanged.
            StatManager.getInstance().recordEventFull("300", "99", roomId + "", jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void insertDynamicRemark(Context context, String pName, String action, long newsId) {
        try {
            JSONObject json = new JSONObject();
            json.put("newsId", newsId);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertDynamicRemark---" + pName + ":" + action);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void insertImDetailRemark(String pName, String action, String nickname) {
        try {
            JSONObject json = new JSONObject();
            // The nickname argument is sent under the "IMUserId" key.
            json.put("IMUserId", nickname);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertToImDetail---" + pName + ":" + action + "," + nickname);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void insertGpsRemark(String pName, String action, double lati, double lont) {
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", lati);
            json.put("longitude", lont);

            String jsonStr = json.toString();
            Logger.info(TAG, "==insertGPSInfo---" + pName + ":" + action + "," + lati + "," + lont);
            StatManager.getInstance().recordEvent(pName, action, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
