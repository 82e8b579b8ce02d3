package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * Stand-in for the live room server's artists on stage of a guest room: whoever enters a room whose
 * data names artistIds gets them (10010395, the artist receiver info, as GuestVertFragment's gift
 * manager reads it: "data" {"artistList": [{artistId, nickname, poster}]}), each an actor of the
 * data's rooms, whom the room's gift panel offers as the gift's receivers.
 */
class ArtistAnswers {
    static final int ARTIST_RECEIVER_INFO = 10010395;

    final StandInServer standIn;

    ArtistAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    /** conn entered room: the room's artists on stage, if its data names any. */
    void entered(WebSocket conn, JsonObject room) {
        JsonArray list = new JsonArray();
        for (JsonElement id : StandInServer.array(room, "artistIds")) {
            JsonObject actor = standIn.actor(id.getAsLong());
            if (actor != null) {
                JsonObject artist = new JsonObject();
                artist.addProperty("artistId", id.getAsLong());
                artist.addProperty("nickname", StandInServer.string(actor, "nickname", ""));
                artist.addProperty("poster", standIn.getAddress() + "/pic" + StandInServer.string(actor, "portrait_path_128", ""));
                list.add(artist);
            }
        }
        if (list.size() == 0) {
            return;
        }
        JsonObject data = new JsonObject();
        data.add("artistList", list);
        JsonObject answer = RoomSocketServer.code(ARTIST_RECEIVER_INFO);
        answer.add("data", data);
        conn.send(answer.toString());
    }
}
