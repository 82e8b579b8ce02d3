package com.galmeto.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for WeChat's web API (its sign-in part), which the app reaches through the same
 * server.address setting (ServerUrl.pointAt): /sns/oauth2/access_token exchanges the auth code
 * that WeChat's app handed the app (authCode issues it for a WeChat user of the data's
 * "weChatUsers", as WeChat's app does once its user agrees; each code is good once) for an access
 * token of that user, and /sns/userinfo answers the user's profile to its access token. A bad
 * code or token gets WeChat's errcode, as WeChatLoginParser and WeChatUserInfoParser read it.
 */
class WeChatApiAnswers {
    /** WeChat's code for an auth code it did not issue or that was used. */
    static final int INVALID_CODE = 40029;
    /** WeChat's code for an access token it did not issue. */
    static final int INVALID_TOKEN = 40001;
    /** Lifetime of an access token, in seconds. */
    static final int TOKEN_SECONDS = 7200;

    private final StandInServer standIn;
    private final SecureRandom random = new SecureRandom();
    /** The WeChat user (openid) of each auth code not yet exchanged. */
    private final Map<String, String> codes = new HashMap<>();
    /** The WeChat user (openid) of each access token issued. */
    private final Map<String, String> tokens = new HashMap<>();

    WeChatApiAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** The answer to a request on WeChat's API path (query as sent), or null for a path that is none of WeChat's. */
    synchronized JsonObject answer(String path, String query) {
        Map<String, String> params = queryParams(query);
        if (path.equals("/sns/oauth2/access_token")) {
            return accessToken(params.get("code"));
        }
        if (path.equals("/sns/userinfo")) {
            return userInfo(params.get("access_token"), params.get("openid"));
        }
        return null;
    }

    /** A new auth code for the data's WeChat user openId, as WeChat's app hands it to the app; null for a user WeChat does not have. */
    synchronized String authCode(String openId) {
        if (user(openId) == null) {
            return null;
        }
        String code = String.format("%032x", new BigInteger(128, random));
        codes.put(code, openId);
        return code;
    }

    private JsonObject accessToken(String code) {
        String openId = code == null ? null : codes.remove(code);
        if (openId == null) {
            return error(INVALID_CODE, "invalid code");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", TOKEN_SECONDS);
        answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("openid", openId);
        answer.addProperty("scope", "snsapi_userinfo");
        answer.addProperty("unionid", StandInServer.string(user(openId), "unionid", ""));
        return answer;
    }

    private JsonObject userInfo(String token, String openId) {
        if (token == null || openId == null || !openId.equals(tokens.get(token))) {
            return error(INVALID_TOKEN, "invalid credential, access_token is invalid or not latest");
        }
        return user(openId).deepCopy();
    }

    /** The data's WeChat user of openId (openid, unionid, nickname, sex, headimgurl), or null. */
    private JsonObject user(String openId) {
        for (JsonElement element : StandInServer.array(standIn.data, "weChatUsers")) {
            if (openId.equals(StandInServer.string(element.getAsJsonObject(), "openid", null))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    private static Map<String, String> queryParams(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a pair that is no pair is left out
                }
            }
        }
        return params;
    }
}
