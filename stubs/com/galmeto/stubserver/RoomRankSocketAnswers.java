package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.Map;

/**
 * Stand-in for the live room server's givers rank, which the room's rank dialog asks for over the
 * room's socket (10010815, rank type 2: users by what they gave, with their richLevel). It answers
 * the asking client alone with the givers of its room, from the gifts given in that room
 * (RankAnswers.roomGivers), most first, as RoomUserListParser reads them ("list" of userId,
 * nickname, gender, richLevel, total), then, to a signed-in user, that user's own item (10010817,
 * the same keys at the root; total 0 for a user who gave nothing there).
 */
class RoomRankSocketAnswers implements SocketAnswerGroup {
    static final int GIVERS = 10010815;
    static final int OWN_GIVING = 10010817;

    final StandInServer standIn;

    RoomRankSocketAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean onMessage(WebSocket conn, long tag, JsonObject msg) {
        if (tag != GIVERS) {
            return false;
        }
        Long roomId;
        JsonObject account;
        synchronized (standIn.roomSocket) {
            roomId = standIn.roomSocket.roomOf.get(conn);
            account = standIn.roomSocket.accountOf.get(conn);
        }
        if (roomId == null) {
            return true;
        }
        Map<Long, Long> givers = standIn.ranks.roomGivers(roomId, 0);
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Long> giver : givers.entrySet()) {
            JsonObject node = standIn.ranks.user(giver.getKey());
            if (node != null) {
                node.addProperty("total", giver.getValue());
                list.add(node);
            }
        }
        JsonObject answer = RoomSocketServer.code(GIVERS);
        answer.add("list", list);
        conn.send(answer.toString());
        long userId = account == null ? 0 : StandInServer.number(account, "userId", 0);
        JsonObject own = standIn.ranks.user(userId);
        if (own != null) {
            own.addProperty("MsgTag", OWN_GIVING);
            own.addProperty("total", givers.getOrDefault(userId, 0L));
            conn.send(own.toString());
        }
        return true;
    }
}
