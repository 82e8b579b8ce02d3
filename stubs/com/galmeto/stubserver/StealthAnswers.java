package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in server's stealth answers: a signed-in actor (a level from the data's room and the
 * data account's "actorPoints") turns stealth on or off (10005057, AutoLoginRequest), and the
 * stand-in keeps who is stealthed, which the next login's mysType (2) shows.
 */
class StealthAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** The users who have stealth on. */
    private final Set<Long> stealthed = new HashSet<>();

    StealthAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        return funcTag == 10005057 ? toggle(params) : null;
    }

    /** 10005057: the signed-in user's stealth switched; a user without an actor level and points is refused. */
    private synchronized JsonObject toggle(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        JsonObject room = standIn.actor(userId);
        JsonObject account = standIn.profiles.account(userId);
        if (room == null || StandInServer.number(room, "actorLevel", 0) == 0
                || account == null || StandInServer.number(account, "actorPoints", 0) <= 0) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        if (!stealthed.remove(userId)) {
            stealthed.add(userId);
        }
        return StandInServer.ok();
    }

    /** The login answer's mysType: 2 while userId has stealth on. */
    synchronized void addTo(JsonObject login, long userId) {
        if (stealthed.contains(userId)) {
            login.addProperty("mysType", 2);
        }
    }
}
