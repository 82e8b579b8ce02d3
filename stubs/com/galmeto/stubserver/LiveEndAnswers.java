package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the live room server's end of a live: a live room whose data names liveEndsAfter
 * (seconds) stops that long after its first viewer entered. The room is then not live (its
 * liveType 0, which later entries and the stream address read), and everyone in it gets the live
 * mode 0 (10010250 with "a" 0, as RoomModeFilter reads it) and the room's close (20020120).
 */
class LiveEndAnswers {
    static final int ROOM_CLOSE = 20020120;

    final StandInServer standIn;
    /** The rooms whose end is on its way. */
    final Set<Long> ending = new HashSet<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "live-end");
        thread.setDaemon(true);
        return thread;
    });

    LiveEndAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** A viewer entered room: its end, if the data names one, is set off by the first. */
    void entered(JsonObject room) {
        long seconds = StandInServer.number(room, "liveEndsAfter", 0);
        long roomId = StandInServer.number(room, "roomId", 0);
        if (seconds <= 0 || StandInServer.number(room, "liveType", 0) == 0) {
            return;
        }
        synchronized (this) {
            if (!ending.add(roomId)) {
                return;
            }
        }
        timer.schedule(() -> stop(roomId), seconds, TimeUnit.SECONDS);
    }

    /** The live of roomId ends: the room is not live, and everyone in it is told. */
    void stop(long roomId) {
        JsonObject room = standIn.room(roomId);
        synchronized (standIn) {
            room.addProperty("liveType", 0);
        }
        String mode = RoomSocketServer.roomMode(room).toString();
        String close = RoomSocketServer.code(ROOM_CLOSE).toString();
        RoomSocketServer socket = standIn.roomSocket;
        synchronized (socket) {
            for (Map.Entry<WebSocket, Long> entry : socket.roomOf.entrySet()) {
                if (entry.getValue() == roomId && entry.getKey().isOpen()) {
                    entry.getKey().send(mode);
                    entry.getKey().send(close);
                }
            }
        }
    }
}
