package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.Map;

/**
 * Stand-in for the live room server's answers to a user watching a room: the room's stream
 * address, over HTTP (60001001, "&lt;server&gt;/?roomId=...", as LiveStreamParser reads it) and over
 * the room's socket on entering (10010210, as LiveAddressParser reads it); the users in the room
 * (10010206, as RoomMemParser reads it) and a user's card (10010320, as
 * LightGiftParser.UserInfoParser reads it).
 * <p>
 * A live room's stream is this server's STREAM_PATH, the room id and ".flv" (its levels with the
 * level after the id); a room whose data liveType is 0 has none. The users in a room are the
 * connections in it now that entered signed in, as the data's accounts, with the count of all
 * and of the guests among them. A user's card is the data's account or the actor of a room, with
 * the room's counts.
 */
class RoomWatchAnswers implements AnswerGroup, SocketAnswerGroup {
    static final int LIVE_STREAM = 60001001;
    static final int LIVE_ADDRESS = 10010210;
    static final int MEMBERS = 10010206;
    static final int USER_INFO = 10010320;
    static final String STREAM_PATH = "/live/";

    private final StandInServer standIn;

    RoomWatchAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** The stream of the data's room at level ("" the room's own), or null when it is not live. */
    String stream(JsonObject room, String level) {
        if (room == null || StandInServer.number(room, "liveType", 0) <= 0) {
            return null;
        }
        return standIn.getAddress() + STREAM_PATH + StandInServer.number(room, "roomId", 0) + level + ".flv";
    }

    /** 60001001: the room's stream as liveStream, none for a room not live; a room not in the data gets BAD_PARAMETER. */
    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != LIVE_STREAM) {
            return null;
        }
        JsonObject room = standIn.room(StandInServer.number(params, "roomId", 0));
        if (room == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("cdnType", 1);
        answer.addProperty("redirect", 1);
        String stream = stream(room, "");
        if (stream != null) {
            answer.addProperty("liveStream", stream + "?roomId=" + StandInServer.number(room, "roomId", 0));
        }
        return answer;
    }

    /** On entering: the room's stream address (10010210: roomId, liveType, mediaAddress and its levels). */
    void entered(WebSocket conn, JsonObject room) {
        JsonObject address = new JsonObject();
        address.addProperty("MsgTag", LIVE_ADDRESS);
        address.addProperty("roomId", StandInServer.number(room, "roomId", 0));
        address.addProperty("liveType", StandInServer.number(room, "liveType", 0));
        String stream = stream(room, "");
        if (stream != null) {
            address.addProperty("mediaAddress", stream);
            JsonObject levels = new JsonObject();
            for (String level : new String[]{"level5", "level7", "level10"}) {
                levels.addProperty(level, stream(room, "_" + level));
            }
            address.add("addressMap", levels);
        }
        conn.send(address.toString());
    }

    @Override
    public boolean onMessage(WebSocket conn, long tag, JsonObject msg) {
        if (tag == MEMBERS) {
            conn.send(members(conn, msg).toString());
            return true;
        }
        if (tag == USER_INFO) {
            JsonObject info = userInfo(conn, StandInServer.number(msg, "userId", 0));
            if (info != null) {
                conn.send(info.toString());
            }
            return true;
        }
        return false;
    }

    /** 10010206: users startIndex..endIndex of the room conn is in, with the room's counts. */
    JsonObject members(WebSocket conn, JsonObject msg) {
        RoomSocketServer socket = standIn.roomSocket;
        JsonArray list = new JsonArray();
        int userCount = 0;
        int guestCount = 0;
        synchronized (socket) {
            Long roomId = socket.roomOf.get(conn);
            for (Map.Entry<WebSocket, Long> entry : socket.roomOf.entrySet()) {
                if (!entry.getValue().equals(roomId)) {
                    continue;
                }
                userCount++;
                JsonObject account = socket.accountOf.get(entry.getKey());
                if (account != null) {
                    list.add(user(account));
                } else if (socket.guestOf.get(entry.getKey())) {
                    guestCount++;
                }
            }
        }
        JsonArray page = new JsonArray();
        int start = (int) Math.max(0, StandInServer.number(msg, "startIndex", 0));
        for (int i = start; i < list.size() && i < StandInServer.number(msg, "endIndex", list.size()); i++) {
            page.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", MEMBERS);
        answer.addProperty("count", page.size());
        answer.addProperty("userCount", userCount);
        answer.addProperty("guestCount", guestCount);
        answer.addProperty("userList", page.toString());
        return answer;
    }

    /** The keys of a user of the data that the member list and the user card read. */
    static JsonObject user(JsonObject data) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"userId", "nickname", "gender", "portrait_path_128", "actorLevel", "richLevel"}) {
            JsonElement value = data.get(key);
            if (value != null) {
                user.add(key, value);
            }
        }
        return user;
    }

    /** 10010320: the card of the data's account or actor userId, with the counts of the room conn is in; null for no such user. */
    JsonObject userInfo(WebSocket conn, long userId) {
        JsonObject data = standIn.actor(userId);
        for (JsonElement account : StandInServer.array(standIn.data, "accounts")) {
            if (StandInServer.number(account.getAsJsonObject(), "userId", 0) == userId) {
                data = account.getAsJsonObject();
            }
        }
        if (data == null) {
            return null;
        }
        JsonObject info = user(data);
        info.addProperty("portrait", StandInServer.string(data, "portrait_path_128", ""));
        info.addProperty("isRoomAdmin", 0);
        Long roomId;
        synchronized (standIn.roomSocket) {
            roomId = standIn.roomSocket.roomOf.get(conn);
        }
        JsonObject room = standIn.room(roomId == null ? 0 : roomId);
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", USER_INFO);
        answer.addProperty("userInfo", info.toString());
        answer.addProperty("userCount", room == null ? 0 : StandInServer.number(room, "onlineCount", 0));
        answer.addProperty("guestCount", 0);
        answer.addProperty("from", 0);
        return answer;
    }
}
