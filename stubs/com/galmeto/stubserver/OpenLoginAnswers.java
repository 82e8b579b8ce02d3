package com.galmeto.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stand-in server's QQ and WeChat sign-in answers. The app hands on the openid of the
 * session that QQ or WeChat gave it (uuid: the Base64 of "uuid=" and the URL-encoded openid).
 * 40000002 (loginType, uuid, sessionId) signs in the account that holds the openid
 * ("qqOpenId" for QQ, loginType 1, "weChatOpenId" for WeChat, 20) and answers an unknown one with
 * LOGIN_FAILED, which the login screen reads as a platform user still to register; 40001003
 * (openPlatform, uuid, nickname, gender) registers that user as a new account (kept in the data's
 * accounts) or finds it, and signs it in, as LoginResultParser reads it. 10001008 keeps the
 * nickname and gender a signed-in user gives itself after registering.
 */
class OpenLoginAnswers implements AnswerGroup {
    /** The nickname is another user's (RegisterSuccess keeps the name it had). */
    static final String NICKNAME_TAKEN = "30001047";

    private final StandInServer standIn;

    OpenLoginAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 40000002:
                return openLogin(params);
            case 40001003:
                return openRegister(params);
            case 10001008:
                return updateProfile(params);
            default:
                return null;
        }
    }

    /** 40000002: the account of the platform's openid signed in; LOGIN_FAILED when none holds it. */
    private JsonObject openLogin(JsonObject params) {
        String key = openIdKey(StandInServer.number(params, "loginType", 0));
        String openId = openId(params);
        if (key == null || openId == null || StandInServer.string(params, "sessionId", "").isEmpty()) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject account = standIn.phoneLogins.account(key, openId);
        return account == null ? StandInServer.error(StandInServer.LOGIN_FAILED) : standIn.phoneLogins.signIn(account);
    }

    /** 40001003: the platform user registered as a new account, or its account found, and signed in. */
    private JsonObject openRegister(JsonObject params) {
        String key = openIdKey(StandInServer.number(params, "openPlatform", 0));
        String openId = openId(params);
        if (key == null || openId == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject account = standIn.phoneLogins.account(key, openId);
        if (account == null) {
            account = new JsonObject();
            account.addProperty(key, openId);
            account.addProperty("nickname", StandInServer.string(params, "nickname",
                    StandInServer.string(standIn.data, "newUserNamePrefix", "user")));
            account.addProperty("gender", StandInServer.number(params, "gender", 1));
            standIn.phoneLogins.addAccount(account);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("loginResult", standIn.phoneLogins.signIn(account));
        return answer;
    }

    /** 10001008: the signed-in user's gender, and nickname when given, kept on its account. */
    private JsonObject updateProfile(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject account = standIn.phoneLogins.account("userId", StandInServer.string(params, "userId", ""));
        if (account == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        String nickname = StandInServer.string(params, "nickname", null);
        if (nickname != null) {
            for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
                if (element != account && nickname.equals(StandInServer.string(element.getAsJsonObject(), "nickname", null))) {
                    return StandInServer.error(NICKNAME_TAKEN);
                }
            }
            account.addProperty("nickname", nickname);
        }
        if (params.has("gender")) {
            account.addProperty("gender", StandInServer.number(params, "gender", 1));
        }
        return StandInServer.ok();
    }

    /** The account key that holds the openids of the platform (1 QQ, 20 WeChat), or null. */
    private static String openIdKey(long platform) {
        if (platform == 1) {
            return "qqOpenId";
        }
        return platform == 20 ? "weChatOpenId" : null;
    }

    /** The openid that the request's uuid carries, or null. */
    private static String openId(JsonObject params) {
        try {
            String uuid = new String(Base64.getDecoder().decode(StandInServer.string(params, "uuid", "")), StandardCharsets.UTF_8);
            return uuid.startsWith("uuid=") && uuid.length() > 5 ? URLDecoder.decode(uuid.substring(5), "UTF-8") : null;
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
