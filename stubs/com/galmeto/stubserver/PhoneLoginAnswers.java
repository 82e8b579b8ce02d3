package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's phone sign-in answers. 40001011 (phoneNum, verifyCode) signs in the
 * account of that phone when the code is the last one 40000020 issued to it, or registers a new
 * account on a phone no account holds (kept in the data's accounts, with a password of its own
 * that the answer's udpd hands the app), as LoginResultParser reads it. An account that the data
 * marks "safeLogin" is held back on an account login (40000021 answers 402101 with its phone)
 * until a safe login (40000022: phoneNum, verifyCode, up, userId) with the code sent to that phone
 * passes; after that it signs in as any other.
 */
class PhoneLoginAnswers implements AnswerGroup {
    /** A text-message code that is not the phone's last one (no screen names a code of its own for it: they show the error and stay). */
    static final String WRONG_VERIFY_CODE = "1220010";
    /** The account login is held back until a safe login with a text-message code (LoginManager reads the phone and user of it). */
    static final String SAFE_LOGIN_NEEDED = "402101";

    private final StandInServer standIn;
    private final SecureRandom random = new SecureRandom();
    /** The users marked for a safe login that passed one. */
    private final Set<Long> safeLoginsPassed = new HashSet<>();

    PhoneLoginAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 40001011:
                return phoneLogin(params);
            case 40000022:
                return safeLogin(params);
            default:
                return null;
        }
    }

    /** 40001011: the phone's account signed in, or a new account registered on the phone and signed in. */
    private JsonObject phoneLogin(JsonObject params) {
        String phone = StandInServer.string(params, "phoneNum", "");
        if (!standIn.smsCodes.check(phone, StandInServer.string(params, "verifyCode", null))) {
            return StandInServer.error(WRONG_VERIFY_CODE);
        }
        JsonObject account = account("phoneNum", phone);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("phoneNum", phone);
            account.addProperty("password", String.format("%08d", random.nextInt(100_000_000)));
            account.addProperty("nickname", StandInServer.string(standIn.data, "newUserNamePrefix", "user") + phone.substring(7));
            addAccount(account);
        }
        JsonObject password = new JsonObject();
        password.addProperty("password", StandInServer.string(account, "password", ""));
        JsonObject answer = StandInServer.ok();
        answer.addProperty("udpd", Base64.getEncoder().encodeToString(password.toString().getBytes(StandardCharsets.UTF_8)));
        answer.add("getRecommendedListResult", standIn.recommendRooms(new JsonObject()));
        answer.add("loginResult", signIn(account));
        return answer;
    }

    /**
     * Called by the account login (40000021) once the password is right: the 402101 answer with
     * the account's phone and user when the data marks it for a safe login that it has not passed,
     * else null.
     */
    JsonObject holdBack(JsonObject account) {
        long userId = StandInServer.number(account, "userId", 0);
        if (!account.has("safeLogin") || !account.get("safeLogin").getAsBoolean() || safeLoginsPassed.contains(userId)) {
            return null;
        }
        JsonObject answer = StandInServer.error(SAFE_LOGIN_NEEDED);
        answer.addProperty("phoneNum", StandInServer.string(account, "phoneNum", ""));
        answer.addProperty("userId", userId);
        return answer;
    }

    /** 40000022: the held-back account (up and userId) signed in with the code sent to its phone. */
    private JsonObject safeLogin(JsonObject params) {
        JsonObject up;
        try {
            up = JsonParser.parseString(new String(Base64.getDecoder().decode(StandInServer.string(params, "up", "")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject account = account("userId", StandInServer.string(params, "userId", ""));
        if (account == null || !StandInServer.string(up, "password", "").equals(StandInServer.string(account, "password", null))) {
            return StandInServer.error(StandInServer.LOGIN_FAILED);
        }
        String phone = StandInServer.string(account, "phoneNum", "");
        if (!phone.equals(StandInServer.string(params, "phoneNum", null))
                || !standIn.smsCodes.check(phone, StandInServer.string(params, "verifyCode", null))) {
            return StandInServer.error(WRONG_VERIFY_CODE);
        }
        safeLoginsPassed.add(StandInServer.number(account, "userId", 0));
        return signIn(account);
    }

    /** The data's account whose key holds value (compared as text), or null. */
    JsonObject account(String key, String value) {
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            if (value.equals(StandInServer.string(element.getAsJsonObject(), key, null))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Keeps a new account in the data's accounts with the next user id after theirs. */
    void addAccount(JsonObject account) {
        long userId = 0;
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            userId = Math.max(userId, StandInServer.number(element.getAsJsonObject(), "userId", 0));
        }
        account.addProperty("userId", userId + 1);
        if (!standIn.data.has("accounts")) {
            standIn.data.add("accounts", new JsonArray());
        }
        standIn.data.getAsJsonArray("accounts").add(account);
    }

    /** The account signed in with a new token, in the shape LoginParser reads (as the account login answers). */
    JsonObject signIn(JsonObject account) {
        long userId = StandInServer.number(account, "userId", 0);
        String token = UUID.randomUUID().toString().replace("-", "");
        standIn.accountTokens.put(userId, token);
        JsonObject answer = StandInServer.ok();
        for (Map.Entry<String, JsonElement> entry : account.entrySet()) {
            if (!entry.getKey().equals("password") && !entry.getKey().equals("account")) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        answer.addProperty("username", StandInServer.string(account, "account", ""));
        answer.addProperty("token", token);
        standIn.stealth.addTo(answer, userId);
        return answer;
    }
}
