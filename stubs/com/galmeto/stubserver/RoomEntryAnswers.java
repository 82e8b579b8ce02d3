package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The stand-in server's answers to what a room asks on entering: the actor's represent ranking
 * (51020101, actorId the room's actor), the signed-in user's tickets of the asked ticketIds
 * (10006060, the horn's count) and the user's nobility medal state (51010401). The ranking is of
 * users whose shares of the room brought it fans and watchers; this server keeps no shares (share
 * is an outside service), so a data actor's ranking is empty. Tickets and the nobility medal come
 * from the user's "profiles" entry ("tickets" of utId, ticketId, remainCount; "nobility" of
 * nobilityId, nobilityState), none when it has none.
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

    /** 51020101: the represent ranking of a data actor (rankList, count of representers), as RepresentListResponse reads it. */
    private JsonObject representRanking(JsonObject params) {
        if (standIn.actor(StandInServer.number(params, "actorId", 0)) == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("count", 0);
        answer.add("rankList", new JsonArray());
        return answer;
    }
}
