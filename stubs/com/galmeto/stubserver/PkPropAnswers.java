package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

/**
 * Stand-in for the live room server's PK props: the prop catalog (10010429) that a PK room's client
 * asks for, answered to it alone with the data's pkProps as PkPropListParser reads them:
 * propResource (this server's address of the prop art) and pkPropList, the JSON text of each
 * prop's propId, icon, type (1 buff, 2 debuff), effect, duration, count, name and production.
 */
class PkPropAnswers implements SocketAnswerGroup {
    static final int PK_PROP_CATALOG = 10010429;

    final StandInServer standIn;

    PkPropAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean onMessage(WebSocket conn, long tag, JsonObject msg) {
        if (tag != PK_PROP_CATALOG) {
            return false;
        }
        JsonArray props = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "pkProps")) {
            JsonObject prop = element.getAsJsonObject().deepCopy();
            prop.addProperty("icon", standIn.getAddress() + "/pic" + StandInServer.string(prop, "icon", ""));
            props.add(prop);
        }
        JsonObject answer = RoomSocketServer.code(PK_PROP_CATALOG);
        answer.addProperty("propResource", standIn.getAddress() + "/pic");
        answer.addProperty("pkPropList", props.toString());
        conn.send(answer.toString());
        return true;
    }
}
