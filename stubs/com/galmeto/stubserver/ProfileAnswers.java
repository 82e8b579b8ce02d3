package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's profile answers: a user's name card (10005001) from the data's account or
 * room owner with that id and the data's "profiles" entry of the user (signature, portrait,
 * vipType, medals, the fans it starts with), its follows and fans from the follows kept, and the edits the signed-in user
 * made (10005002: nickname, gender, city, introduce) or uploaded (10004022, the avatar), which
 * are kept and shown on the next card; and the user's title medals (10005066).
 */
class ProfileAnswers implements AnswerGroup {
    /** The fewest characters of a nickname, as the app itself asks. */
    static final int MIN_NICKNAME = 3;

    /** The keys of a "profiles" entry that the card shows. */
    static final String[] CARD_KEYS = {"gender", "signature", "portrait", "vipType", "userMedalList"};

    private final StandInServer standIn;
    /** What each user changed of the profile (nickname, gender, city, signature), by user id. */
    private final Map<Long, JsonObject> edits = new HashMap<>();

    ProfileAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 10005001:
            case 10005072:
                // 10005072, the user's own info (RefreshTask), is the own card
                return nameCard(params);
            case 10005002:
                return modify(params);
            case 10005066:
                return titleMedals(params);
            case 10004022:
                return confirmPicture(params);
            default:
                return null;
        }
    }

    /**
     * 10005001: the card of userId as UserProfileParser reads it (nickname, gender, city, portrait,
     * roomId, actorLevel, signature, followCount, fansCount, vipType, userMedalList); the own card
     * (with the token of the user's login) also holds username, the money left and the account's
     * actorPoints.
     */
    private JsonObject nameCard(JsonObject params) {
        long userId = StandInServer.number(params, "userId", 0);
        JsonObject profile = profile(userId);
        if (profile == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        JsonObject answer = StandInServer.ok();
        for (Map.Entry<String, JsonElement> entry : profile.entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        String portrait = StandInServer.string(profile, "portrait", null);
        if (portrait != null && portrait.startsWith("/")) {
            answer.addProperty("portrait", standIn.getAddress() + "/pic" + portrait);
        }
        answer.addProperty("portrait_path_original", StandInServer.string(answer, "portrait", ""));
        JsonObject extra = entry(userId);
        if (extra != null && extra.has("honorMedals")) {
            answer.addProperty("medalLoadFlag", 1);
        }
        if (profile.has("userMedalList")) {
            // the medals go as a JSON array in a string
            answer.addProperty("userMedalList", profile.get("userMedalList").toString());
        }
        answer.addProperty("followCount", standIn.follows.follows(userId).size());
        answer.addProperty("fansCount", fans(userId).size());
        JsonObject account = account(userId);
        if (account != null && params.has("token") && standIn.signedIn(params)) {
            answer.addProperty("username", StandInServer.string(account, "account", ""));
            answer.addProperty("money", StandInServer.number(account, "money", 0) - standIn.spentMoney.getOrDefault(userId, 0L));
            answer.addProperty("actorPoints", StandInServer.number(account, "actorPoints", 0));
        }
        return answer;
    }

    /** 10005066: the title medals of the user roomId (the data's "honorMedals"), their icons (medalIcon phone_small, phone_large) on this server. */
    private JsonObject titleMedals(JsonObject params) {
        long userId = StandInServer.number(params, "roomId", 0);
        if (profile(userId) == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        JsonObject extra = entry(userId);
        JsonArray medals = new JsonArray();
        for (JsonElement element : extra == null ? new JsonArray() : StandInServer.array(extra, "honorMedals")) {
            JsonObject medal = element.getAsJsonObject().deepCopy();
            JsonObject icon = medal.has("medalIcon") ? medal.getAsJsonObject("medalIcon") : new JsonObject();
            for (String size : new String[] {"phone_small", "phone_large"}) {
                if (StandInServer.string(icon, size, "").startsWith("/")) {
                    icon.addProperty(size, standIn.getAddress() + "/pic" + StandInServer.string(icon, size, ""));
                }
            }
            medals.add(medal);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("roomId", userId);
        answer.add("medalList", medals);
        return answer;
    }

    /**
     * 10005002: the signed-in user's nickname (at least MIN_NICKNAME characters), gender, city and
     * introduce (the signature) changed as sent; a shorter nickname is refused with BAD_PARAMETER.
     */
    private JsonObject modify(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String nickname = StandInServer.string(params, "nickname", null);
        if (nickname != null && nickname.trim().length() < MIN_NICKNAME) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject edit = edits.computeIfAbsent(userId, id -> new JsonObject());
        if (nickname != null) {
            edit.addProperty("nickname", nickname);
        }
        if (params.has("gender")) {
            edit.addProperty("gender", StandInServer.number(params, "gender", 0));
        }
        if (params.has("city")) {
            edit.addProperty("city", StandInServer.number(params, "city", 0));
        }
        if (params.has("introduce")) {
            edit.addProperty("signature", StandInServer.string(params, "introduce", ""));
        }
        return StandInServer.ok();
    }

    /**
     * 10004022: fileUrl, a file the signed-in user uploaded (UploadAnswers), confirmed as a
     * picture; pictureType 0 makes it the user's avatar, the card's portrait.
     */
    private JsonObject confirmPicture(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String fileUrl = StandInServer.string(params, "fileUrl", "");
        if (!standIn.uploads.holds(userId, fileUrl)) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        if (StandInServer.number(params, "pictureType", -1) == 0) {
            edits.computeIfAbsent(userId, id -> new JsonObject()).addProperty("portrait", standIn.getAddress() + fileUrl);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("fileUrl", fileUrl);
        return answer;
    }

    /**
     * The profile of userId: the data's account (nickname, gender, city) or the room the user owns
     * (nickname, roomId, levels, city, an actor), the city by its id, then the data's "profiles"
     * entry, then the user's edits; null when the data knows no such user.
     */
    JsonObject profile(long userId) {
        JsonObject profile = new JsonObject();
        JsonObject account = account(userId);
        JsonObject room = standIn.actor(userId);
        if (account == null && room == null) {
            return null;
        }
        profile.addProperty("userId", userId);
        if (room != null) {
            profile.addProperty("nickname", StandInServer.string(room, "nickname", ""));
            profile.addProperty("roomId", StandInServer.number(room, "roomId", 0));
            profile.addProperty("actorLevel", StandInServer.number(room, "actorLevel", 0));
            profile.addProperty("richLevel", StandInServer.number(room, "richLevel", 0));
            profile.addProperty("actorTag", 1);
            if (room.has("city")) {
                profile.addProperty("city", cityId(StandInServer.string(room, "city", "")));
            }
            if (room.has("portrait_path_128")) {
                profile.addProperty("portrait", StandInServer.string(room, "portrait_path_128", ""));
            }
        }
        if (account != null) {
            for (String key : new String[] {"nickname", "gender"}) {
                if (account.has(key)) {
                    profile.add(key, account.get(key));
                }
            }
            if (account.has("city")) {
                profile.addProperty("city", cityId(StandInServer.string(account, "city", "")));
            }
        }
        JsonObject extra = entry(userId);
        if (extra != null) {
            for (String key : CARD_KEYS) {
                if (extra.has(key)) {
                    profile.add(key, extra.get(key).deepCopy());
                }
            }
        }
        JsonObject edit = edits.get(userId);
        if (edit != null) {
            for (Map.Entry<String, JsonElement> entry : edit.entrySet()) {
                profile.add(entry.getKey(), entry.getValue());
            }
        }
        return profile;
    }

    /** The id of the data's "cities" entry named name (the app keeps a user's city as its id, as kktv/city.dat numbers it), 0 for none. */
    long cityId(String name) {
        for (JsonElement element : StandInServer.array(standIn.data, "cities")) {
            if (name.equals(StandInServer.string(element.getAsJsonObject(), "name", null))) {
                return StandInServer.number(element.getAsJsonObject(), "id", 0);
            }
        }
        return 0;
    }

    /** The users who follow userId: the fans the data's "profiles" entry names, then those who followed it here. */
    Set<Long> fans(long userId) {
        Set<Long> fans = new LinkedHashSet<>();
        JsonObject extra = entry(userId);
        if (extra != null) {
            for (JsonElement fan : StandInServer.array(extra, "fans")) {
                fans.add(fan.getAsLong());
            }
        }
        fans.addAll(standIn.follows.fans(userId));
        return fans;
    }

    /** The data's "profiles" entry of userId (signature, portrait, vipType, medals, props...), or null. */
    JsonObject entry(long userId) {
        for (JsonElement element : StandInServer.array(standIn.data, "profiles")) {
            if (StandInServer.number(element.getAsJsonObject(), "userId", 0) == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's account of userId, or null. */
    JsonObject account(long userId) {
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            if (StandInServer.number(element.getAsJsonObject(), "userId", 0) == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
