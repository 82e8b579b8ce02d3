package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's answer for a program room's programs (51001013, roomId the room; the
 * program room asks it for its 活动 popup, a room's top line for its rank info, which reads the
 * same answer whole). The data's "programs" of the room (roomId, actorId, and startsIn: seconds
 * from the first time the room's programs are asked, negative for one already on), in order,
 * each run until the next one starts. An entry of actList gives the actor's name, picture and
 * level from the actor's room, actTime its start, state 1 on now or 0 to come, leftTime (ms) to
 * its start, finished once a later one has started; the first to come is also the notice of the
 * next actor (type 1, text its name, endTime its start), as RoomActListParser and RoomActItem
 * read them. totalCount and state carry the server's time (ms), from which the popup shows the
 * start times and counts the time left. A room with none gets an empty list.
 */
class ProgramAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** When each room's programs were first asked (ms): what startsIn counts from. */
    private final Map<Long, Long> firstAsked = new HashMap<>();

    ProgramAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 51001013) {
            return null;
        }
        long roomId = StandInServer.number(params, "roomId", 0);
        long now = System.currentTimeMillis();
        long base;
        synchronized (this) {
            base = firstAsked.computeIfAbsent(roomId, id -> now);
        }
        JsonArray programs = new JsonArray();
        for (JsonElement program : StandInServer.array(standIn.data, "programs")) {
            if (StandInServer.number(program.getAsJsonObject(), "roomId", 0) == roomId) {
                programs.add(program);
            }
        }
        JsonArray actList = new JsonArray();
        boolean noticed = false;
        for (int i = 0; i < programs.size(); i++) {
            JsonObject program = programs.get(i).getAsJsonObject();
            long start = base + StandInServer.number(program, "startsIn", 0) * 1000;
            long next = i + 1 < programs.size()
                    ? base + StandInServer.number(programs.get(i + 1).getAsJsonObject(), "startsIn", 0) * 1000 : Long.MAX_VALUE;
            long actorId = StandInServer.number(program, "actorId", 0);
            JsonObject actor = standIn.actor(actorId);
            if (actor == null) {
                actor = new JsonObject();
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", i + 1);
            item.addProperty("userId", actorId);
            item.addProperty("nickname", StandInServer.string(actor, "nickname", ""));
            item.addProperty("avatarUrl", standIn.getAddress() + "/pic" + StandInServer.string(actor, "portrait_path_128", ""));
            item.addProperty("actorLevel", StandInServer.number(actor, "actorLevel", 0));
            item.addProperty("actTime", start);
            item.addProperty("state", start > now ? 0 : 1);
            item.addProperty("leftTime", Math.max(0, start - now));
            item.addProperty("finished", next <= now);
            if (start > now && !noticed) {
                noticed = true;
                item.addProperty("type", 1);
                item.addProperty("text", StandInServer.string(actor, "nickname", ""));
                item.addProperty("endTime", start - now);
            }
            actList.add(item);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("actList", actList);
        answer.addProperty("totalCount", now);
        answer.addProperty("state", now);
        return answer;
    }
}
