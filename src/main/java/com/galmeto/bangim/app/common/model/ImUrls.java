/*
 * Builds request URLs as a server base followed by a URL-encoded JSON object. baseParams supplies
 * the shared fields: platform 2, app key, numeric channel and version code. Each builder adds a
 * FuncTag and its own fields, reading the token and own user id from CommonSetting unless they are
 * passed in. getUserSigUrl and getSendGiftUrl also compute an sv value with
 * EncodeString.EncodeMD5, from a key:value string built from the same fields.
 */
package com.galmeto.bangim.app.common.model;

import android.text.TextUtils;

import com.galmeto.bangim.app.common.ServerEndpoint;
import com.galmeto.engine.utils.EncodeString;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

//请求服务端url
public class ImUrls {


    /**
     * Encodes with URLEncoder in UTF-8, so the braces, quotes and colons of the JSON become
     * %-escapes and spaces become +. Null or empty input gives null.
     */
    private static String encodeParam(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                return URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * getTopUserUrl and getUnTopUrl send the same fields and differ only in FuncTag (55010005
     * versus 55010004).
     */
    public static String getTopUserUrl(long topUserId) {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 55010005);
            baseObj.put("userId", CommonSetting.getInstance().getSelfId());
            baseObj.put("topUserId", topUserId);
            baseObj.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());
    }

    public static String getToUserUrl(long toUserId) {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 55010007);
            baseObj.put("userId", CommonSetting.getInstance().getSelfId());
            baseObj.put("toUserId", toUserId);
            baseObj.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());
    }

    public static String getUnTopUrl(long topUserId) {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 55010004);
            baseObj.put("userId", CommonSetting.getInstance().getSelfId());
            baseObj.put("topUserId", topUserId);
            baseObj.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());
    }


    /**
     * Uses the caller's user id and token rather than the ones in CommonSetting.
     */
    public static String getSessionListUrl(long userId, String token) {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 55010003);
            baseObj.put("userId", userId);
            baseObj.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());
    }

    public static String getUserSigUrl(long userId, String token) {
        // The signing string joins key:value pairs with no separators, keys in case-insensitive
        // alphabetical order, and ends with a bare v:. The version code is passed to EncodeMD5
        // separately as its second argument. For channel 7, token t1 and user 5 the string reads
        // a:<appKey>c:7FuncTag:50001009platform:2token:t1userId:5v:.
        String param = "";
        final String a = "a:";
        param += a + RuntimeConfig.appKey;
        final String c = "c:";
        // Integer.valueOf normalizes the channel the same way baseParams does, so "007" becomes 7.
        // An empty channel is left out, as in baseParams; a non-numeric one throws NumberFormatException.
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getChannel())) {
            param += c + Integer.valueOf(CommonSetting.getInstance().getChannel());
        }
        final String funcTag = "FuncTag:";
        param += funcTag + 50001009;
        final String platform = "platform:";
        param += platform + 2;
        final String userToken = "token:";
        param += userToken + token;
        final String user = "userId:";
        param += user + userId;
        final String v = "v:";
        param += v;

        String sec = EncodeString.EncodeMD5(param, String.valueOf(CommonUtil.getVersionCode()));
        // The JSON carries the same values that went into the signing string, plus the result as
        // sv. A field changed in one must be changed in the other to keep them matching.
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 50001009);
            baseObj.put("userId", userId);
            baseObj.put("token", token);
            baseObj.put("sv", sec);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());
    }

    /**
     * Sends the user id and no token.
     */
    public static String getUserInfoUrl(long userId) {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 50001010);
            baseObj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());

    }

    /**
     * The common fields that every builder starts from; builders add FuncTag and their own keys on
     * top. Only JSONException is caught, so a channel that Integer.valueOf rejects propagates out
     * of every URL builder.
     */
    private static JSONObject baseParams() {
        JSONObject baseObj = new JSONObject();
        try {
            baseObj.put("platform", 2);
            baseObj.put("a", RuntimeConfig.appKey);
            if (!TextUtils.isEmpty(CommonSetting.getInstance().getChannel())) {
                baseObj.put("c", Integer.valueOf(CommonSetting.getInstance().getChannel()));
            }
            // v is the numeric version code; the signed builders pass the same value as
            // EncodeMD5's second argument.
            baseObj.put("v", CommonUtil.getVersionCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseObj;
    }


    public static String getConfigUrl() {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 80011005);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The config and gift requests go to ServerUrl.HTTP_SERVER; the others go to ServerEndpoint.
        return ServerUrl.HTTP_SERVER.getUrl() + encodeParam(baseObj.toString());
    }

    public static String getSendGiftUrl(long toUserId,int giftId, int giftCount) {
        // Uses the same signing scheme as getUserSigUrl with more keys. giftCount comes before
        // giftId and token before toUserId, keeping the case-insensitive alphabetical order.
        String param = "";
        final String a = "a:";
        param += a + RuntimeConfig.appKey;
        final String c = "c:";
        // The channel is converted and skipped when empty, the same way as in getUserSigUrl.
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getChannel())) {
            param += c + Integer.valueOf(CommonSetting.getInstance().getChannel());
        }
        final String funcTag = "FuncTag:";
        param += funcTag + 80010808;
        final String userCount = "giftCount:";
        param += userCount + giftCount;
        final String userId = "giftId:";
        param += userId + giftId;
        final String platform = "platform:";
        param += platform + 2;
        final String token = "token:";
        param += token + CommonSetting.getInstance().getToken();
        final String toUser = "toUserId:";
        param += toUser + toUserId;
        final String userSelfId = "userId:";
        param += userSelfId + CommonSetting.getInstance().getSelfId();
        final String v = "v:";
        param += v;
        String sec = EncodeString.EncodeMD5(param, CommonUtil.getVersionCode() + "");

        JSONObject baseObj = baseParams();

        try {
            baseObj.put("FuncTag", 80010808);
            baseObj.put("userId", CommonSetting.getInstance().getSelfId());
            baseObj.put("toUserId", toUserId);
            baseObj.put("giftId", giftId);
            baseObj.put("giftCount", giftCount);
            baseObj.put("token", CommonSetting.getInstance().getToken());
            baseObj.put("sv", sec);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerUrl.HTTP_SERVER.getUrl() + encodeParam(baseObj.toString());
    }

    /**
     * Sends the same fields as getToUserUrl; only the FuncTag differs, 55010006 versus 55010007.
     */
    public static String getBlacklistUrl(long toUserId) {
        JSONObject baseObj = baseParams();
        try {
            baseObj.put("FuncTag", 55010006);
            baseObj.put("userId", CommonSetting.getInstance().getSelfId());
            baseObj.put("toUserId", toUserId);
            baseObj.put("platform", 2);
            baseObj.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerEndpoint.HTTP_SERVER.getValue() + encodeParam(baseObj.toString());
    }
}
