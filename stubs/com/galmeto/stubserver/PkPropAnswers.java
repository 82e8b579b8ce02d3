package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live room server's PK props: the prop catalog (10010429) that a PK room's client
 * asks for, answered to it alone with the data's pkProps as PkPropListParser reads them:
 * propResource (this server's address of the prop art) and pkPropList, the JSON text of each
 * prop's propId, icon, type (1 buff, 2 debuff), effect, duration, count, name and production; the
 * count is the data's plus what the signed-in user has taken from PK boxes.
 * <p>
 * A PK box: a signed-in user's gift to a side of a PK, priced (sendPrice times count) at or above
 * the data's pkBox giftPrice, earns that user a box, which the server tells that user's client
 * with 10010427 (no payload; the room shows the box). The client opens it with 10010428; a user
 * with a box unopened gets, to that client alone, 10010428 with "propIdList", the JSON text of the
 * props of the data's pkBox (propId, name, icon, count) as PropListParser reads them, and holds
 * those props from then on; a box not opened shows again when that user enters a PK room. A
 * 10010428 with no box to open gets no answer.
 */
class PkPropAnswers implements SocketAnswerGroup {
    static final int PK_PROP_CATALOG = 10010429;
    static final int PK_BOX = 10010427;
    static final int PK_BOX_OPENED = 10010428;

    final StandInServer standIn;
    /** The boxes each user has earned and not opened, by userId. */
    final Map<Long, Integer> boxesOf = new HashMap<>();
    /** The props each user has taken from boxes: userId to propId to count. */
    final Map<Long, Map<Long, Long>> takenOf = new HashMap<>();

    PkPropAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean onMessage(WebSocket conn, long tag, JsonObject msg) {
        if (tag == PK_PROP_CATALOG) {
            conn.send(catalog(userOf(conn)).toString());
            return true;
        }
        if (tag == PK_BOX_OPENED) {
            JsonObject opened = openBox(userOf(conn));
            if (opened != null) {
                conn.send(opened.toString());
            }
            return true;
        }
        return false;
    }

    /** The signed-in user of conn's enter message, or 0. */
    long userOf(WebSocket conn) {
        synchronized (standIn.roomSocket) {
            JsonObject account = standIn.roomSocket.accountOf.get(conn);
            return account == null ? 0 : StandInServer.number(account, "userId", 0);
        }
    }

    JsonObject catalog(long userId) {
        JsonArray props = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "pkProps")) {
            JsonObject prop = element.getAsJsonObject().deepCopy();
            prop.addProperty("icon", standIn.getAddress() + "/pic" + StandInServer.string(prop, "icon", ""));
            synchronized (this) {
                long taken = takenOf.getOrDefault(userId, new HashMap<>()).getOrDefault(StandInServer.number(prop, "propId", 0), 0L);
                prop.addProperty("count", StandInServer.number(prop, "count", 0) + taken);
            }
            props.add(prop);
        }
        JsonObject answer = RoomSocketServer.code(PK_PROP_CATALOG);
        answer.addProperty("propResource", standIn.getAddress() + "/pic");
        answer.addProperty("pkPropList", props.toString());
        return answer;
    }

    /** userId (0 for a guest) gave price to receiverId over conn: a box when receiverId is a side of a PK and the price reaches the data's. */
    void giftSent(WebSocket conn, long userId, long receiverId, long price) {
        JsonObject box = standIn.data.has("pkBox") ? standIn.data.getAsJsonObject("pkBox") : null;
        if (userId == 0 || box == null || standIn.pkRoom(receiverId) == null || price < StandInServer.number(box, "giftPrice", 0)) {
            return;
        }
        synchronized (this) {
            boxesOf.merge(userId, 1, Integer::sum);
        }
        conn.send(RoomSocketServer.code(PK_BOX).toString());
    }

    /** conn entered a PK room as userId: a box userId has not opened shows again. */
    void entered(WebSocket conn, long userId) {
        synchronized (this) {
            if (boxesOf.getOrDefault(userId, 0) <= 0) {
                return;
            }
        }
        conn.send(RoomSocketServer.code(PK_BOX).toString());
    }

    /** 10010428: the props of userId's next unopened box, now userId's; null when there is none. */
    synchronized JsonObject openBox(long userId) {
        if (boxesOf.getOrDefault(userId, 0) <= 0) {
            return null;
        }
        boxesOf.merge(userId, -1, Integer::sum);
        JsonArray props = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data.getAsJsonObject("pkBox"), "props")) {
            long propId = StandInServer.number(element.getAsJsonObject(), "propId", 0);
            long count = StandInServer.number(element.getAsJsonObject(), "count", 0);
            for (JsonElement known : StandInServer.array(standIn.data, "pkProps")) {
                if (StandInServer.number(known.getAsJsonObject(), "propId", 0) == propId) {
                    JsonObject prop = new JsonObject();
                    prop.addProperty("propId", propId);
                    prop.addProperty("name", StandInServer.string(known.getAsJsonObject(), "name", ""));
                    prop.addProperty("icon", standIn.getAddress() + "/pic" + StandInServer.string(known.getAsJsonObject(), "icon", ""));
                    prop.addProperty("count", count);
                    props.add(prop);
                    takenOf.computeIfAbsent(userId, id -> new HashMap<>()).merge(propId, count, Long::sum);
                }
            }
        }
        JsonObject answer = RoomSocketServer.code(PK_BOX_OPENED);
        answer.addProperty("propIdList", props.toString());
        return answer;
    }
}
