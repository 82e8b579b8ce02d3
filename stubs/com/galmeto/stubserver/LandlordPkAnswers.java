package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live room server's PK of three (the landlord PK): a room whose data names
 * landlordPkId holds a PK of its actor (the landlord) against the two actors its peasantIds name
 * (the peasants). Whoever enters that room gets the PK (10010509, as UserInfoParser reads it: pkId,
 * currentStage 2 (the fight), leftTime and pkDuration in seconds, and landlordInfo,
 * peasantTopInfo and peasantBottomInfo, each an actor's userId, nickname, portrait and pkTotal, the
 * gifts it has had in this PK). A gift to one of the three adds its price to that actor's total,
 * which goes to everyone in the room (10010405: userId, pkTotal, as PkStatusParser reads it). The
 * PK lasts RoomSocketServer.PK_SECONDS from its first entry.
 */
class LandlordPkAnswers {
    static final int LANDLORD_PK_INFO = 10010509;
    static final int LANDLORD_PK_SCORE = 10010405;

    final StandInServer standIn;
    /** Each actor's total in its landlord PK, by userId. */
    final Map<Long, Long> totalOf = new HashMap<>();
    /** Each landlord PK's start (ms), by pkId. */
    final Map<Long, Long> startOf = new HashMap<>();

    LandlordPkAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** conn entered room: the room's landlord PK, if its data names one. */
    void entered(WebSocket conn, JsonObject room) {
        long pkId = StandInServer.number(room, "landlordPkId", 0);
        JsonArray peasants = StandInServer.array(room, "peasantIds");
        if (pkId == 0 || peasants.size() < 2) {
            return;
        }
        long start;
        synchronized (this) {
            start = startOf.computeIfAbsent(pkId, id -> System.currentTimeMillis());
        }
        JsonObject info = RoomSocketServer.code(LANDLORD_PK_INFO);
        info.addProperty("pkId", pkId);
        info.addProperty("currentStage", 2);
        info.addProperty("pkDuration", RoomSocketServer.PK_SECONDS);
        info.addProperty("leftTime", Math.max(0, RoomSocketServer.PK_SECONDS - (System.currentTimeMillis() - start) / 1000));
        info.addProperty("landlordInfo", side(room).toString());
        info.addProperty("peasantTopInfo", side(standIn.actor(peasants.get(0).getAsLong())).toString());
        info.addProperty("peasantBottomInfo", side(standIn.actor(peasants.get(1).getAsLong())).toString());
        conn.send(info.toString());
    }

    /** A side of the PK: the actor of the data's room and its total. */
    JsonObject side(JsonObject room) {
        long userId = StandInServer.number(room, "userId", 0);
        JsonObject side = RoomSocketServer.pkTeam(room, 0);
        synchronized (this) {
            side.addProperty("pkTotal", totalOf.getOrDefault(userId, 0L));
        }
        return side;
    }

    /** price was given to receiverId in roomId: counted when roomId's landlord PK has receiverId on a side. */
    void giftSent(long roomId, long receiverId, long price) {
        JsonObject room = standIn.room(roomId);
        if (room == null || StandInServer.number(room, "landlordPkId", 0) == 0 || (StandInServer.number(room, "userId", 0) != receiverId
                && !StandInServer.array(room, "peasantIds").contains(new JsonPrimitive(receiverId)))) {
            return;
        }
        JsonObject score = RoomSocketServer.code(LANDLORD_PK_SCORE);
        score.addProperty("userId", receiverId);
        synchronized (this) {
            score.addProperty("pkTotal", totalOf.merge(receiverId, price, Long::sum));
        }
        RoomSocketServer socket = standIn.roomSocket;
        synchronized (socket) {
            for (Map.Entry<WebSocket, Long> entry : socket.roomOf.entrySet()) {
                if (entry.getValue() == roomId && entry.getKey().isOpen()) {
                    entry.getKey().send(score.toString());
                }
            }
        }
    }
}
