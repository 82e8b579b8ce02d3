package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the room's rank popup of the guard button, from the gifts given in the room
 * (RankAnswers.roomGivers): today's givers of the room a client entered, asked over the room's
 * socket (10010233) and answered to that client alone as RoomFansParser reads them ("fansList",
 * the JSON text of each giver's userId, totalConsume and userInfo, the JSON text of its nickname,
 * gender and richLevel); this week's (slotType 1) or this month's (slotType 2) givers of room
 * userId (10003013), as RoomListParser reads them ("roomList", each with its "contribution"),
 * most given first. Any other slotType: BAD_PARAMETER.
 */
class GuardRankAnswers implements AnswerGroup, SocketAnswerGroup {
    static final int ROOM_FANS = 10010233;

    private final StandInServer standIn;

    GuardRankAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean onMessage(WebSocket conn, long tag, JsonObject msg) {
        if (tag != ROOM_FANS) {
            return false;
        }
        Long roomId;
        synchronized (standIn.roomSocket) {
            roomId = standIn.roomSocket.roomOf.get(conn);
        }
        JsonArray fans = new JsonArray();
        for (JsonObject node : givers(roomId == null ? 0 : roomId, LocalDate.now())) {
            JsonObject fan = new JsonObject();
            fan.add("userId", node.get("userId"));
            fan.add("totalConsume", node.remove("contribution"));
            fan.addProperty("userInfo", node.toString());
            fans.add(fan);
        }
        JsonObject answer = RoomSocketServer.code(ROOM_FANS);
        answer.addProperty("fansList", fans.toString());
        conn.send(answer.toString());
        return true;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 10003013) {
            return null;
        }
        long slot = StandInServer.number(params, "slotType", -1);
        if (slot != 1 && slot != 2) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        givers(StandInServer.number(params, "userId", 0), slot == 1 ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today.withDayOfMonth(1)).forEach(list::add);
        JsonObject answer = StandInServer.ok();
        answer.addProperty("count", list.size());
        answer.add("roomList", list);
        return answer;
    }

    /** The givers in roomId since the start of from, as rank entries with their "contribution", most first. */
    private List<JsonObject> givers(long roomId, LocalDate from) {
        List<JsonObject> nodes = new ArrayList<>();
        for (Map.Entry<Long, Long> given : standIn.ranks.roomGivers(roomId, from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()).entrySet()) {
            JsonObject node = standIn.ranks.user(given.getKey());
            if (node != null) {
                node.addProperty("contribution", given.getValue());
                nodes.add(node);
            }
        }
        return nodes;
    }
}
