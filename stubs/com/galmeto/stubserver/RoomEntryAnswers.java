package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's answers to what a room asks on entering: the actor's represent ranking
 * (51020101, actorId the room's actor), the signed-in user's tickets of the asked ticketIds
 * (10006060, the horn's count) and the user's nobility medal state (51010401). The ranking is of
 * users whose shares of the room brought it fans and watchers: the data's "representers" (actorId,
 * userId, shareCount, fansCount, watchNum, titleName; share itself is an outside service, so the
 * server adds none). Tickets and the nobility medal come from the user's "profiles" entry
 * ("tickets" of utId, ticketId, remainCount; "nobility" of nobilityId, nobilityState), none when
 * it has none.
 */
class RoomEntryAnswers implements AnswerGroup {
    private final StandInServer standIn;

    RoomEntryAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51020101:
                return representRanking(params);
            case 10006060:
            case 51010401:
                break;
            default:
                return null;
        }
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject entry = standIn.profiles.entry(StandInServer.number(params, "userId", 0));
        if (entry == null) {
            entry = new JsonObject();
        }
        JsonObject answer = StandInServer.ok();
        if (funcTag == 51010401) {
            JsonObject nobility = entry.has("nobility") ? entry.getAsJsonObject("nobility") : new JsonObject();
            answer.addProperty("nobilityId", StandInServer.number(nobility, "nobilityId", 0));
            answer.addProperty("nobilityState", StandInServer.number(nobility, "nobilityState", 0));
            return answer;
        }
        List<String> ticketIds = Arrays.asList(StandInServer.string(params, "ticketIds", "").split(","));
        JsonArray list = new JsonArray();
        for (JsonElement ticket : StandInServer.array(entry, "tickets")) {
            if (ticketIds.contains(StandInServer.string(ticket.getAsJsonObject(), "ticketId", ""))) {
                list.add(ticket.deepCopy());
            }
        }
        answer.addProperty("userId", StandInServer.number(params, "userId", 0));
        answer.add("list", list);
        return answer;
    }

    /**
     * 51020101: the represent ranking of a data actor, as RepresentListResponse reads it: rankList,
     * the actor's representers by the watchers they brought (rank from 1); count, how many they
     * are; rank, the actor's place among the data's actors with representers, by that count (0
     * without any); selfInfo, the row of the asking userId (its name card's name with nothing
     * brought when it is no representer).
     */
    private JsonObject representRanking(JsonObject params) {
        long actorId = StandInServer.number(params, "actorId", 0);
        if (standIn.actor(actorId) == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        List<JsonObject> rows = new ArrayList<>();
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (JsonElement element : StandInServer.array(standIn.data, "representers")) {
            JsonObject row = element.getAsJsonObject();
            long actor = StandInServer.number(row, "actorId", 0);
            counts.merge(actor, 1, Integer::sum);
            if (actor == actorId) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong(row -> -StandInServer.number(row, "watchNum", 0)));
        int count = counts.getOrDefault(actorId, 0);
        int rank = 0;
        if (count > 0) {
            rank = 1;
            for (int other : counts.values()) {
                rank += other > count ? 1 : 0;
            }
        }
        long userId = StandInServer.number(params, "userId", 0);
        JsonObject answer = StandInServer.ok();
        JsonArray rankList = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject user = representUser(StandInServer.number(row, "userId", 0), row, rankList.size() + 1);
            rankList.add(user);
            if (StandInServer.number(row, "userId", 0) == userId) {
                answer.add("selfInfo", user);
            }
        }
        if (userId != 0 && !answer.has("selfInfo") && standIn.profiles.profile(userId) != null) {
            answer.add("selfInfo", representUser(userId, new JsonObject(), 0));
        }
        answer.addProperty("rank", rank);
        answer.addProperty("count", count);
        answer.add("rankList", rankList);
        return answer;
    }

    /** A RepresentUser of userId: its card's nickname, gender and portrait, and what the row brought. */
    private JsonObject representUser(long userId, JsonObject row, int rank) {
        JsonObject card = standIn.profiles.profile(userId);
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("nickname", card == null ? "" : StandInServer.string(card, "nickname", ""));
        user.addProperty("gender", card == null ? 0 : StandInServer.number(card, "gender", 0));
        if (card != null && card.has("portrait")) {
            user.addProperty("avatarUrl", standIn.getAddress() + "/pic" + StandInServer.string(card, "portrait", ""));
        }
        user.addProperty("rank", rank);
        user.addProperty("titleName", StandInServer.string(row, "titleName", ""));
        for (String key : new String[] {"fansCount", "shareCount", "watchNum"}) {
            user.addProperty(key, StandInServer.number(row, key, 0));
        }
        return user;
    }
}
