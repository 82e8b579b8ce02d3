package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's answers for the home feed's links and search: a room link's room by its
 * user id (10005042) and the rooms a search word finds (10002008).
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
            case 10002008:
                return search(params);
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

    /**
     * 10002008: page pageNum (from 1) of pageCount rooms whose name holds fuzzyString or whose
     * room or user id is it, in the RoomListParser shape; no word gets BAD_PARAMETER.
     */
    private JsonObject search(JsonObject params) {
        String word = StandInServer.string(params, "fuzzyString", "").trim();
        if (word.isEmpty()) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonArray matching = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (StandInServer.string(room, "nickname", "").contains(word)
                    || word.equals(StandInServer.string(room, "roomId", "")) || word.equals(StandInServer.string(room, "userId", ""))) {
                matching.add(room);
            }
        }
        int count = (int) StandInServer.number(params, "pageCount", 20);
        return page(matching, (int) Math.max(0, StandInServer.number(params, "pageNum", 1) - 1) * count, count);
    }

    /** The rooms from start, at most count, in the RoomListParser shape (each without its "channels"). */
    JsonObject page(JsonArray rooms, int start, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < rooms.size() && page.size() < count; i++) {
            JsonObject node = rooms.get(i).getAsJsonObject().deepCopy();
            node.remove("channels");
            page.add(node);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("roomTotal", rooms.size());
        answer.addProperty("recordCount", rooms.size());
        answer.addProperty("pageTotal", count <= 0 ? 0 : (rooms.size() + count - 1) / count);
        answer.addProperty("count", page.size());
        answer.add("roomList", page);
        return answer;
    }
}
