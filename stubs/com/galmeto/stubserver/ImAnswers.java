package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server's private-message answers, standing in for the app server's part of the IM:
 * the user signature (50001009) that a signed-in user logs in to the IM SDK with, signed with the
 * key the app's server shares with the IM service (the IM SDK stand-in, com.tencent.TIMManager,
 * checks it and signs in the user it names); the users' names, portraits and levels (50001010)
 * from the data's accounts and rooms and the guests it made; and the private sessions a user has
 * sent to (55010007), kept per user.
 */
class ImAnswers implements AnswerGroup {
    /** The key the app's server shares with the IM service (the same as com.tencent.TIMManager's). */
    private static final byte[] SIG_KEY = "stand-in im service key".getBytes(StandardCharsets.UTF_8);

    private final StandInServer standIn;
    /** The users each user has sent a private message to, by user id. */
    private final Map<Long, Set<Long>> sessions = new HashMap<>();

    ImAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 50001009:
                return userSig(params);
            case 50001010:
                return userInfo(params);
            case 55010007:
                return refreshSession(params);
            default:
                return null;
        }
    }

    /**
     * 50001009: the IM signature of the signed-in user, whose IM id is "bang_" and the user id, as
     * UserSigResult reads it ("sig"); sv must be the request's signature (ImUrls.getUserSigUrl).
     */
    private JsonObject userSig(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String signed = "a:" + StandInServer.string(params, "a", "") + "c:" + StandInServer.string(params, "c", "")
                + "FuncTag:50001009platform:2token:" + StandInServer.string(params, "token", "") + "userId:" + userId + "v:";
        if (!md5(signed + StandInServer.string(params, "v", "")).equals(StandInServer.string(params, "sv", ""))) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("sig", sig("bang_" + userId));
        return answer;
    }

    /** The signature that names identifier: identifier, ":" and the Base64 of its HMAC-SHA256 under the shared key. */
    static String sig(String identifier) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIG_KEY, "HmacSHA256"));
            return identifier + ":" + Base64.getEncoder().encodeToString(mac.doFinal(identifier.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 50001010: the user userId as UserListResult reads it (userList [userId, nickName, isActor,
     * portrait, actorLevel, richLevel, gender], pathPrefix): an actor from the data's rooms, an
     * account from the data's accounts, or a guest this server made; an empty list for anyone else.
     */
    private JsonObject userInfo(JsonObject params) {
        long userId = StandInServer.number(params, "userId", 0);
        JsonArray list = new JsonArray();
        JsonObject actor = standIn.actor(userId);
        JsonObject account = account(userId);
        JsonObject guest = standIn.guests.get(userId);
        if (actor != null || account != null || guest != null) {
            JsonObject source = actor != null ? actor : account != null ? account : guest;
            JsonObject user = new JsonObject();
            user.addProperty("userId", userId);
            user.addProperty("nickName", StandInServer.string(source, "nickname", ""));
            user.addProperty("isActor", actor != null ? 1 : 0);
            if (actor != null) {
                user.addProperty("portrait", StandInServer.string(actor, "portrait_path_128", ""));
            }
            user.addProperty("actorLevel", StandInServer.number(source, "actorLevel", 0));
            user.addProperty("richLevel", StandInServer.number(source, "richLevel", 0));
            user.addProperty("gender", StandInServer.number(source, "gender", 0));
            list.add(user);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("userList", list);
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        return answer;
    }

    /** The data's account userId, or null. */
    JsonObject account(long userId) {
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            if (StandInServer.number(element.getAsJsonObject(), "userId", 0) == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** 55010007: the signed-in user's private session with toUserId, kept. */
    private JsonObject refreshSession(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long toUserId = StandInServer.number(params, "toUserId", 0);
        if (toUserId <= 0) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        sessions.computeIfAbsent(StandInServer.number(params, "userId", 0), id -> new LinkedHashSet<>()).add(toUserId);
        return StandInServer.ok();
    }
}
