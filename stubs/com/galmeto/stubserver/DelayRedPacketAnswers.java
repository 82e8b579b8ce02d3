package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's answer for the delayed red packets waiting in a room (51011303 with
 * roomId, asked on each room's info, as DelayRedPacketParser reads it: "systemTime" and "list" of
 * sendId, nickname, redName, verification, amount and leftTime, the milliseconds until it opens).
 * The room's "delayRedPackets" name each packet's "opensAfter" (seconds), counted from the first
 * time the room's packets were asked for, so later asks get less time left; a packet whose time
 * is up is left out. A request without a data room gets BAD_PARAMETER. (The magic wand's
 * GetMagicWandUsageSituation shares the task id but sends its request as 51011102, so every
 * 51011303 here names a room.)
 */
class DelayRedPacketAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** When each room's packets were first asked for (System.currentTimeMillis), by room id. */
    private final Map<Long, Long> firstAsked = new HashMap<>();

    DelayRedPacketAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 51011303) {
            return null;
        }
        long roomId = StandInServer.number(params, "roomId", 0);
        JsonObject room = standIn.room(roomId);
        if (room == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        long now = System.currentTimeMillis();
        long since;
        synchronized (this) {
            since = firstAsked.computeIfAbsent(roomId, id -> now);
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : StandInServer.array(room, "delayRedPackets")) {
            JsonObject packet = element.getAsJsonObject().deepCopy();
            long leftTime = StandInServer.number(packet, "opensAfter", 0) * 1000 - (now - since);
            if (leftTime > 0) {
                packet.remove("opensAfter");
                packet.addProperty("leftTime", leftTime);
                list.add(packet);
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("systemTime", now);
        answer.add("list", list);
        return answer;
    }
}
