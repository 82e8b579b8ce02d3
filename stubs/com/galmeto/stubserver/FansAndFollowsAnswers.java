package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's lists of users: the signed-in user's fans (10003004) and follows (10003003,
 * and 10003012 for the follows page of MyLoveActivity), paged by pageIndex (from 1), read from the
 * follows the stand-in keeps (FollowAnswers) and the fans the data's "profiles" entry names; the
 * actors the user guards (20031010, start and offset, the entry's "guards"); and the users named
 * by id (10002033, userIds). Each user is its room from the data (an actor, with its live state)
 * or its account, in the shape RoomListParser reads ("roomList").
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
        switch (funcTag) {
            case 10003003:
            case 10003004:
            case 10003012:
            case 20031010:
                break;
            case 10002033:
                return users(params);
            default:
                return null;
        }
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        List<Long> users;
        if (funcTag == 10003004) {
            users = new ArrayList<>(standIn.profiles.fans(userId));
        } else if (funcTag == 20031010) {
            users = guarded(userId);
        } else {
            users = new ArrayList<>(standIn.follows.follows(userId));
        }
        int count = (int) Math.max(1, StandInServer.number(params, "countPerPage", StandInServer.number(params, "offset", PAGE_SIZE)));
        int start = params.has("start") ? (int) Math.max(0, StandInServer.number(params, "start", 0))
                : (int) (Math.max(1, StandInServer.number(params, "pageIndex", 1)) - 1) * count;
        JsonArray list = new JsonArray();
        for (int i = start; i < users.size() && list.size() < count; i++) {
            list.add(node(users.get(i)));
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("pageTotal", (users.size() + count - 1) / count);
        answer.addProperty("recordCount", users.size());
        answer.addProperty("count", funcTag == 20031010 ? users.size() : list.size());
        answer.add("roomList", list);
        return answer;
    }

    /** The actors userId guards: the data's "profiles" entry "guards". */
    private List<Long> guarded(long userId) {
        List<Long> users = new ArrayList<>();
        JsonObject entry = standIn.profiles.entry(userId);
        for (JsonElement id : entry == null ? new JsonArray() : StandInServer.array(entry, "guards")) {
            users.add(id.getAsLong());
        }
        return users;
    }

    /** 10002033: the users userIds names (comma separated) that the data knows, as list rows. */
    private JsonObject users(JsonObject params) {
        JsonArray list = new JsonArray();
        for (String id : StandInServer.string(params, "userIds", "").split(",")) {
            if (id.trim().matches("\\d+") && standIn.profiles.profile(Long.parseLong(id.trim())) != null) {
                list.add(node(Long.parseLong(id.trim())));
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("pageTotal", 1);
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
