package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's answer for a room's games (80001001, asked on entering a room for the room
 * menu's 游戏 tab): the data's games (the list 20010013 answers) whose gameId the room's "gameIds"
 * names, in that order, as RoomGameInfoList reads them (gameList of gameId, gameName, gameIcon...);
 * an empty list for a room that names none.
 */
class RoomGameAnswers implements AnswerGroup {
    private final StandInServer standIn;

    RoomGameAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 80001001) {
            return null;
        }
        JsonObject room = standIn.room(StandInServer.number(params, "roomId", 0));
        JsonArray gameList = new JsonArray();
        for (JsonElement id : room == null ? new JsonArray() : StandInServer.array(room, "gameIds")) {
            for (JsonElement game : StandInServer.array(standIn.data, "games")) {
                if (StandInServer.number(game.getAsJsonObject(), "gameId", 0) == id.getAsLong()) {
                    gameList.add(game.deepCopy());
                }
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.add("gameList", gameList);
        return answer;
    }
}
