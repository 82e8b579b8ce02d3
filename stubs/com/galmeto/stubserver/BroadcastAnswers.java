package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.Map;

/**
 * Stand-in for the live room server's broadcasts: a gift whose price (sendPrice times count) is at
 * or above the data's flyGiftPrice, sent in any room, goes to the clients of every room as the
 * run-way message 50010102, "MsgList" the JSON text of one content entry (type 7) as
 * FlyMessageParser reads it: content (the sender's and the receiver's names, the count, unit and
 * gift name), roomId, roomSource and screenType of the room it was sent in, valueType, title, url
 * and totalMoney (the price).
 */
class BroadcastAnswers {
    static final int FLY_MESSAGE = 50010102;

    final StandInServer standIn;

    BroadcastAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** sender gave count of gift to receiver (an actor of the data, or null) in roomId. */
    void giftSent(long roomId, JsonObject sender, JsonObject receiver, JsonObject gift, long count) {
        long least = StandInServer.number(standIn.data, "flyGiftPrice", 0);
        long price = StandInServer.number(gift, "sendPrice", 0) * count;
        JsonObject room = standIn.room(roomId);
        if (least <= 0 || price < least || room == null) {
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("type", 7);
        entry.addProperty("content", "#" + StandInServer.string(sender, "nickname", "") + "#送给#"
                + (receiver != null ? StandInServer.string(receiver, "nickname", "") : "") + "#" + count + StandInServer.string(gift, "unit", "")
                + StandInServer.string(gift, "giftName", ""));
        entry.addProperty("roomId", roomId);
        entry.addProperty("roomSource", StandInServer.number(room, "roomSource", 0));
        entry.addProperty("screenType", StandInServer.number(room, "screenType", 1));
        entry.addProperty("valueType", 1);
        entry.addProperty("title", StandInServer.string(gift, "giftName", ""));
        entry.addProperty("url", "");
        entry.addProperty("totalMoney", price);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject message = RoomSocketServer.code(FLY_MESSAGE);
        message.addProperty("MsgList", list.toString());
        RoomSocketServer socket = standIn.roomSocket;
        synchronized (socket) {
            for (Map.Entry<WebSocket, Long> each : socket.roomOf.entrySet()) {
                if (each.getKey().isOpen()) {
                    each.getKey().send(message.toString());
                }
            }
        }
    }
}
