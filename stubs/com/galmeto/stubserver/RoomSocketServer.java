package com.galmeto.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the server of the live room's WebSocket, which can't be had here: a WebSocket
 * server on 127.0.0.1 (Draft_17 framing, one JSON object a text frame, its "MsgTag" naming the
 * message), started and stopped with the StandInServer whose data and users it reads. Its address
 * is what the StandInServer answers to the socket address request (60001002).
 * <p>
 * It answers the room's enter message (10010201: roomId, userId and token, or guestId) with the
 * room owner of that room of the data file (10010204: "roomOwner" {"userInfo": {...}}) and sends
 * the room's audience count (20020122: userCount, guestCount) to everyone in the room whenever
 * somebody enters or leaves: the data's onlineCount plus the users connected to the room now. An
 * enter message naming no room of the data closes the connection; other messages get no answer.
 */
class RoomSocketServer extends WebSocketServer {
    static final int ENTER_ROOM = 10010201;
    static final int ROOM_OWNER = 10010204;
    static final int ROOM_COUNT = 20020122;

    private final StandInServer standIn;
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception startError;

    /** The room each connection entered, and whether it entered as a guest. */
    private final Map<WebSocket, Long> roomOf = new HashMap<>();
    private final Map<WebSocket, Boolean> guestOf = new HashMap<>();

    RoomSocketServer(StandInServer standIn) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), Collections.<Draft>singletonList(new Draft_17()));
        this.standIn = standIn;
    }

    /** Starts listening and waits until the port is bound. */
    RoomSocketServer startAndWait() {
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (startError != null) {
            throw new IllegalStateException("room socket not started", startError);
        }
        return this;
    }

    /** The address the socket address request hands out, e.g. ws://127.0.0.1:39422/. */
    String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (StandInServer.number(msg, "MsgTag", 0) == ENTER_ROOM) {
            enterRoom(conn, msg);
        }
    }

    /** 10010201: the connection enters roomId as the user of the token, or as a guest. */
    private void enterRoom(WebSocket conn, JsonObject msg) {
        long roomId = StandInServer.number(msg, "roomId", 0);
        JsonObject room = standIn.room(roomId);
        if (room == null) {
            conn.close(4004, "no room " + roomId);
            return;
        }
        // the client sends a token only for a signed-in user
        boolean guest = !msg.has("token");
        synchronized (this) {
            roomOf.put(conn, roomId);
            guestOf.put(conn, guest);
        }
        conn.send(roomOwner(room).toString());
        sendCount(roomId);
    }

    /** 10010204: the room's actor, as RoomOwnerParser reads it. */
    private static JsonObject roomOwner(JsonObject room) {
        JsonObject userInfo = new JsonObject();
        for (String key : new String[]{"userId", "nickname", "actorLevel", "richLevel", "gender", "roomSource", "screenType", "portrait_path_128"}) {
            JsonElement value = room.get(key);
            if (value != null) {
                userInfo.add(key, value);
            }
        }
        userInfo.addProperty("cityName", StandInServer.string(room, "city", ""));
        JsonObject owner = new JsonObject();
        owner.add("userInfo", userInfo);
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", ROOM_OWNER);
        answer.add("roomOwner", owner);
        return answer;
    }

    /** 20020122 to everyone in roomId: the data's audience plus the users connected to it now. */
    private void sendCount(long roomId) {
        JsonObject room = standIn.room(roomId);
        if (room == null) {
            return;
        }
        int users = (int) StandInServer.number(room, "onlineCount", 0);
        int guests = 0;
        JsonObject count = new JsonObject();
        synchronized (this) {
            for (Map.Entry<WebSocket, Long> entry : roomOf.entrySet()) {
                if (entry.getValue() == roomId) {
                    users++;
                    if (guestOf.get(entry.getKey())) {
                        guests++;
                    }
                }
            }
            count.addProperty("MsgTag", ROOM_COUNT);
            count.addProperty("userCount", users);
            count.addProperty("guestCount", guests);
            for (Map.Entry<WebSocket, Long> entry : roomOf.entrySet()) {
                if (entry.getValue() == roomId && entry.getKey().isOpen()) {
                    entry.getKey().send(count.toString());
                }
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Long roomId;
        synchronized (this) {
            roomId = roomOf.remove(conn);
            guestOf.remove(conn);
        }
        if (roomId != null) {
            sendCount(roomId);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed, e.g. while binding
            startError = ex;
            started.countDown();
        }
    }
}
