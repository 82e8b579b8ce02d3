package com.galmeto.stubserver;

import com.google.gson.JsonObject;

/**
 * The stand-in server's answers for the home feed's links and search: a room link's room by its
 * user id (10005042).
 */
class HomeFeedAnswers implements AnswerGroup {
    private final StandInServer standIn;

    HomeFeedAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 10005042:
                return userLive(params);
            default:
                return null;
        }
    }

    /** 10005042: the live state of the data's room whose actor is userId (liveType, screenType, roomSource), as UserLiveParser reads it. */
    private JsonObject userLive(JsonObject params) {
        JsonObject room = standIn.actor(StandInServer.number(params, "userId", 0));
        if (room == null) {
            return StandInServer.error(StandInServer.UNKNOWN_USER);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("liveType", StandInServer.number(room, "liveType", 0));
        answer.addProperty("screenType", StandInServer.number(room, "screenType", 1));
        answer.addProperty("roomSource", StandInServer.number(room, "roomSource", 0));
        return answer;
    }
}
