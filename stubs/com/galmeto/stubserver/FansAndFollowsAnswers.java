package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's lists of the signed-in user's fans (10003004) and follows (10003003),
 * paged by pageIndex (from 1), read from the follows the stand-in keeps (FollowAnswers) and the
 * fans the data's "profiles" entry names; each user is its room from the data (an actor, with its
 * live state) or its account, in the shape RoomListParser reads ("roomList").
 */
class FansAndFollowsAnswers implements AnswerGroup {
    /** Users a page. */
    static final int PAGE_SIZE = 20;

    private final StandInServer standIn;

    FansAndFollowsAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 10003003 && funcTag != 10003004) {
            return null;
        }
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        List<Long> users = new ArrayList<>(funcTag == 10003004 ? standIn.profiles.fans(userId) : standIn.follows.follows(userId));
        int page = (int) Math.max(1, StandInServer.number(params, "pageIndex", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < users.size() && list.size() < PAGE_SIZE; i++) {
            list.add(node(users.get(i)));
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("pageTotal", (users.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.addProperty("recordCount", users.size());
        answer.addProperty("count", list.size());
        answer.add("roomList", list);
        return answer;
    }

    /** The user as a list row: its room (actorTag 1) or its account's name and gender. */
    private JsonObject node(long userId) {
        JsonObject room = standIn.actor(userId);
        JsonObject node;
        if (room != null) {
            node = room.deepCopy();
            node.remove("channels");
            node.addProperty("actorTag", 1);
        } else {
            node = new JsonObject();
            node.addProperty("userId", userId);
            JsonObject profile = standIn.profiles.profile(userId);
            if (profile != null) {
                node.addProperty("nickname", StandInServer.string(profile, "nickname", ""));
                node.addProperty("gender", StandInServer.number(profile, "gender", 0));
            }
        }
        node.addProperty("fansCount", standIn.profiles.fans(userId).size());
        return node;
    }
}
