package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's answers for the room's red packets: the red packet config of a room
 * (20010022: the data's "redPacketConfig", as RedPacketConfigParser reads it), a red packet sent
 * in a room (20000003: amount in count shares, paid from the sender's money less the part taken
 * from the room's coffer and plus the horn's price when sendSpeak is 1; the room's clients are
 * told over the room's socket, 10010800 as the socket's RedPacketParser reads it), a share grabbed
 * (51090301, sendId: the next share of the packet, added to the grabber's money, as
 * RedEnvelopeParser reads it) and the packets sent in a room with their grabs (10005066, as
 * RedPacketRecordsParser reads them).
 */
class RedPacketAnswers implements AnswerGroup {
    /** The red packet socket message the room's clients get of a packet sent. */
    static final int RED_PACKET = 10010800;
    /** The sender's rich level is under the config's minRichLevel (the code RedPacketActivity tells as such). */
    static final String RICH_LEVEL_TOO_LOW = "31060004";
    /** A horn red packet sent without the delay (the code RedPacketActivity tells as such). */
    static final String HORN_NEEDS_DELAY = "2003100601";
    /** The sender's money doesn't cover the packet. */
    static final String MONEY_NOT_ENOUGH = "20020111";
    /** Every share of the packet was taken (RedPacketPopLayout and RedPacketResultPop read it as such). */
    static final String PACKET_EMPTY = "31070002";
    /** The user took a share of this packet before. */
    static final String ALREADY_GRABBED = "31070006";

    private final StandInServer standIn;
    /** The packets sent, in the order sent; each holds its shares left and its "getList". */
    private final List<JsonObject> packets = new ArrayList<>();

    RedPacketAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 20010022:
                return config(params);
            case 20000003:
                return send(params);
            case 51090301:
                return grab(params);
            case 10005066:
                return history(params);
            default:
                return null;
        }
    }

    private JsonObject configData() {
        return standIn.data.has("redPacketConfig") ? standIn.data.getAsJsonObject("redPacketConfig") : new JsonObject();
    }

    /** 20010022: the data's config for a room of the data; amountList as JSON text. */
    private JsonObject config(JsonObject params) {
        if (standIn.room(StandInServer.number(params, "roomId", 0)) == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject answer = StandInServer.ok();
        for (Map.Entry<String, JsonElement> entry : configData().entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        answer.addProperty("amountList", StandInServer.array(configData(), "amountList").toString());
        return answer;
    }

    /** 20000003: the packet, checked against the config, paid and told to the room; "money" the sender's money left. */
    private synchronized JsonObject send(JsonObject params) {
        JsonObject account = standIn.signedInAccount(params);
        if (account == null) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long roomId = StandInServer.number(params, "roomId", 0);
        JsonObject config = configData();
        long amount = StandInServer.number(params, "amount", 0);
        long count = StandInServer.number(params, "count", 0);
        long coffers = StandInServer.number(params, "actorCoffers", 0);
        boolean horn = StandInServer.number(params, "sendSpeak", 0) == 1;
        if (standIn.room(roomId) == null || amount < StandInServer.number(config, "minMoney", 0)
                || amount > StandInServer.number(config, "maxMoney", 0)
                || count < StandInServer.number(config, "minCount", 1) || count > StandInServer.number(config, "maxCount", 0)
                || amount < count || coffers < 0 || coffers > Math.min(amount, StandInServer.number(config, "amount", 0))) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        if (StandInServer.number(account, "richLevel", 0) < StandInServer.number(config, "minRichLevel", 0)) {
            return StandInServer.error(RICH_LEVEL_TOO_LOW);
        }
        if (horn && StandInServer.number(params, "isDelay", 0) != 1) {
            return StandInServer.error(HORN_NEEDS_DELAY);
        }
        long userId = StandInServer.number(account, "userId", 0);
        long left = standIn.spendMoney(userId, amount - coffers + (horn ? StandInServer.number(config, "hornPrice", 0) : 0));
        if (left < 0) {
            return StandInServer.error(MONEY_NOT_ENOUGH);
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("sendId", roomId + "-" + (packets.size() + 1));
        packet.addProperty("roomId", roomId);
        packet.addProperty("userId", userId);
        packet.addProperty("nickName", StandInServer.string(account, "nickname", ""));
        packet.addProperty("amount", amount);
        packet.addProperty("count", count);
        packet.addProperty("dtime", System.currentTimeMillis());
        packet.addProperty("state", 1);
        packet.addProperty("secretKey", StandInServer.string(params, "secretKey", ""));
        packet.add("getList", new JsonArray());
        packets.add(packet);
        tellRoom(packet, horn, StandInServer.number(params, "isDelay", 0));
        JsonObject answer = StandInServer.ok();
        answer.addProperty("money", left);
        return answer;
    }

    /** 10010800 to every client in the packet's room. */
    private void tellRoom(JsonObject packet, boolean horn, long delay) {
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", RED_PACKET);
        message.addProperty("sendId", StandInServer.string(packet, "sendId", ""));
        message.addProperty("count", StandInServer.number(packet, "count", 0));
        message.addProperty("userId", StandInServer.number(packet, "userId", 0));
        message.addProperty("nickname", StandInServer.string(packet, "nickName", ""));
        message.addProperty("amount", StandInServer.number(packet, "amount", 0));
        message.addProperty("dtime", StandInServer.number(packet, "dtime", 0));
        message.addProperty("redEnveloperName", StandInServer.string(packet, "nickName", ""));
        message.addProperty("sendSpeak", horn ? 1 : 0);
        message.addProperty("isDelay", delay);
        RoomSocketServer roomSocket = standIn.roomSocket;
        if (roomSocket == null) {
            return;
        }
        synchronized (roomSocket) {
            for (Map.Entry<WebSocket, Long> entry : roomSocket.roomOf.entrySet()) {
                if (entry.getValue() == StandInServer.number(packet, "roomId", 0) && entry.getKey().isOpen()) {
                    entry.getKey().send(message.toString());
                }
            }
        }
    }

    /** The packet sendId of room roomId, or null. */
    private JsonObject packet(long roomId, String sendId) {
        for (JsonObject packet : packets) {
            if (StandInServer.number(packet, "roomId", 0) == roomId && StandInServer.string(packet, "sendId", "").equals(sendId)) {
                return packet;
            }
        }
        return null;
    }

    /**
     * 51090301: the grabber's share, the amount split evenly with the remainder in the first share;
     * "money" the share, the packet's sender as "redEnveloperName".
     */
    private synchronized JsonObject grab(JsonObject params) {
        JsonObject account = standIn.signedInAccount(params);
        if (account == null) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject packet = packet(StandInServer.number(params, "roomId", 0), StandInServer.string(params, "sendId", ""));
        if (packet == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        long userId = StandInServer.number(account, "userId", 0);
        JsonArray grabs = packet.getAsJsonArray("getList");
        String code = StandInServer.OK;
        long share = 0;
        for (JsonElement grab : grabs) {
            if (StandInServer.number(grab.getAsJsonObject(), "userId", 0) == userId) {
                code = ALREADY_GRABBED;
            }
        }
        long amount = StandInServer.number(packet, "amount", 0);
        long count = StandInServer.number(packet, "count", 1);
        if (code.equals(StandInServer.OK) && grabs.size() >= count) {
            code = PACKET_EMPTY;
        }
        if (code.equals(StandInServer.OK)) {
            share = amount / count + (grabs.size() == 0 ? amount % count : 0);
            JsonObject grab = new JsonObject();
            grab.addProperty("userId", userId);
            grab.addProperty("nickName", StandInServer.string(account, "nickname", ""));
            grab.addProperty("amount", share);
            grab.addProperty("dtime", System.currentTimeMillis());
            grabs.add(grab);
            synchronized (standIn) {
                standIn.spentMoney.merge(userId, -share, Long::sum);
            }
            if (grabs.size() >= count) {
                packet.addProperty("state", 2);
            }
        }
        JsonObject answer = StandInServer.error(code);
        answer.addProperty("sendId", StandInServer.string(packet, "sendId", ""));
        answer.addProperty("userId", StandInServer.number(packet, "userId", 0));
        answer.addProperty("redEnveloperName", StandInServer.string(packet, "nickName", ""));
        answer.addProperty("amount", amount);
        answer.addProperty("count", count);
        answer.addProperty("state", StandInServer.number(packet, "state", 0));
        answer.addProperty("dtime", StandInServer.number(packet, "dtime", 0));
        answer.addProperty("money", share);
        answer.addProperty("getAmount", share);
        answer.add("getList", grabs.deepCopy());
        return answer;
    }

    /** 10005066: the packets sent in the room, newest first, "list" as JSON text, each "getList" as JSON text. */
    private synchronized JsonObject history(JsonObject params) {
        long roomId = StandInServer.number(params, "roomId", 0);
        if (standIn.room(roomId) == null) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonArray list = new JsonArray();
        for (int i = packets.size() - 1; i >= 0; i--) {
            JsonObject packet = packets.get(i);
            if (StandInServer.number(packet, "roomId", 0) == roomId) {
                JsonObject node = packet.deepCopy();
                node.addProperty("redEnveloperName", StandInServer.string(packet, "nickName", ""));
                node.addProperty("getList", packet.getAsJsonArray("getList").toString());
                list.add(node);
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("list", list.toString());
        return answer;
    }
}
