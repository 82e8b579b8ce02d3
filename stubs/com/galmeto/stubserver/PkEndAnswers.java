package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the live room server's end of a PK's time: when a PK's time is up (its room's
 * pkSeconds, see RoomSocketServer.pkSeconds), everyone in its two rooms gets its PK info again
 * (10010399), now with no time left and the punishment's seconds left, as PkBattleView reads the
 * start of the punishment.
 */
class PkEndAnswers {
    final StandInServer standIn;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "pk-end");
        thread.setDaemon(true);
        return thread;
    });

    PkEndAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** The PK of pkRoom started now and lasts seconds. */
    void started(JsonObject pkRoom, long seconds) {
        // a moment past the last second, so that the info counts no second left
        timer.schedule(() -> timeUp(pkRoom), seconds * 1000 + 500, TimeUnit.MILLISECONDS);
    }

    void timeUp(JsonObject pkRoom) {
        RoomSocketServer socket = standIn.roomSocket;
        if (socket == null) {
            return;
        }
        long sourceRoom = StandInServer.number(pkRoom, "roomId", 0);
        long targetRoom = StandInServer.number(standIn.actor(StandInServer.number(pkRoom, "pkTargetId", 0)), "roomId", 0);
        String info = socket.pkInfo(pkRoom).toString();
        synchronized (socket) {
            for (Map.Entry<WebSocket, Long> entry : socket.roomOf.entrySet()) {
                if ((entry.getValue() == sourceRoom || entry.getValue() == targetRoom) && entry.getKey().isOpen()) {
                    entry.getKey().send(info);
                }
            }
        }
    }
}
