package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's answers for the home page's extras: the story guide's bound actor
 * (51011603) and the live rooms of the actors a user follows (55000001, the home page's "my
 * actors" and the on-live list), from the data's accounts and rooms and the follows the stand-in
 * keeps. The user's live-apply record (51010112) is MeTabAnswers'.
 */
class HomeExtrasAnswers implements AnswerGroup {
    private final StandInServer standIn;

    HomeExtrasAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51011603:
                return storyBindInfo(params);
            case 55000001:
                return followedLiveRooms(params);
            default:
                return null;
        }
    }

    /** The data's account of a signed-in request, or null. */
    private JsonObject account(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return null;
        }
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            if (StandInServer.number(element.getAsJsonObject(), "userId", 0) == StandInServer.number(params, "userId", 0)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * 51011603: the actor the account's "storyActorId" binds it to, as StoryBindInfo reads it
     * (actorId, roomSource, poster, isLive, screenType); no actorId when it is bound to none.
     */
    private JsonObject storyBindInfo(JsonObject params) {
        JsonObject account = account(params);
        if (account == null) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject answer = StandInServer.ok();
        JsonObject room = standIn.actor(StandInServer.number(account, "storyActorId", 0));
        if (room != null) {
            answer.addProperty("actorId", StandInServer.number(room, "userId", 0));
            answer.addProperty("roomSource", StandInServer.number(room, "roomSource", 0));
            answer.addProperty("poster", standIn.getAddress() + "/pic" + StandInServer.string(room, "poster_path_400", ""));
            answer.addProperty("isLive", StandInServer.number(room, "liveType", 0) > 0 ? 1 : 0);
            answer.addProperty("screenType", StandInServer.number(room, "screenType", 1));
        }
        return answer;
    }

    /**
     * 55000001: the live rooms of the actors the signed-in user follows, in the order followed,
     * from start, at most offset, with their total, as RecommendRoomParser reads them (the home
     * panel) and as RoomListParser reads them (the on-live list, OnLiveRoomActivity).
     */
    private JsonObject followedLiveRooms(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonArray live = new JsonArray();
        for (long actorId : standIn.follows.follows(StandInServer.number(params, "userId", 0))) {
            JsonObject room = standIn.actor(actorId);
            if (room != null && StandInServer.number(room, "liveType", 0) > 0) {
                JsonObject node = room.deepCopy();
                node.remove("channels");
                live.add(node);
            }
        }
        int start = (int) Math.max(0, StandInServer.number(params, "start", 0));
        int count = (int) StandInServer.number(params, "offset", live.size());
        JsonArray page = new JsonArray();
        for (int i = start; i < live.size() && page.size() < count; i++) {
            page.add(live.get(i));
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("recommendRoomTotal", live.size());
        answer.add("recommendRoomList", page);
        answer.addProperty("roomTotal", live.size());
        answer.add("roomList", page.deepCopy());
        return answer;
    }
}
