package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * One job group's answers to the room's socket messages, in a class of its own beside
 * RoomSocketServer, which hands it each MsgTag that it does not answer itself.
 */
interface SocketAnswerGroup {
    /** Answers msg from conn and returns true, or returns false when this group does not answer tag. */
    boolean onMessage(WebSocket conn, long tag, JsonObject msg);
}
