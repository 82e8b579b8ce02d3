package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the server of the live room's WebSocket, which can't be had here: a WebSocket
 * server on 127.0.0.1 (Draft_17 framing, one JSON object a text frame, its "MsgTag" naming the
 * message), started and stopped with the StandInServer whose data and users it reads. Its address
 * is what the StandInServer answers to the socket address request (60001002).
 * <p>
 * It answers the room's enter message (10010201: roomId, userId and token, or guestId) with the
 * room owner of that room of the data file (10010204: "roomOwner" {"userInfo": {...}}), then the
 * room's live mode (10010250: "a" 1 while the data's liveType says the room is live, else 0, with
 * the room's roomSource), in a program room whose data names an actorId the actor on stage
 * (10010809, see programActor), in a room whose actor is a side of the data's PK that PK (10010399,
 * see pkInfo; both PK rooms get it again when its time is up, PkEndAnswers), in a room of a PK of
 * three that PK (LandlordPkAnswers), in a guest room its artists on stage (ArtistAnswers), and sends
 * the room's audience count (20020122: userCount, guestCount) to everyone in the room whenever
 * somebody enters or leaves: the data's onlineCount plus the users connected to the room now, and
 * a nobility's entrance to everyone in it (NobilityEntranceAnswers). An enter message naming no
 * room of the data closes the connection.
 * <p>
 * A room chat message (10010209 to no one: dUserId -1, chatType, contentType, content) from a
 * connection that entered as a signed-in user goes, with the same tag, to everyone in that room,
 * its sender (sUserId, sNickname, sRichLevel) taken from the account of that connection's enter
 * message, as RoomChatMessageParser reads it; a guest's chat goes nowhere. The room's data
 * "audienceChat", messages of others in that same form, goes to each connection that enters.
 * <p>
 * The room's gift requests get the data's gifts: the gift category (10010438) and the rich level
 * each gift needs (10010539). A signed-in user's gift (10010208) is paid from the money the
 * StandInServer keeps for that user and goes to everyone in the room (see sendGift); a gift to a
 * side of a PK adds its price to that side's total, which goes to both PK rooms (10010510, see
 * pkScore), and may earn its sender a PK prop box (PkPropAnswers). A room whose data names
 * liveEndsAfter stops that long after it is first entered (LiveEndAnswers). Other messages get
 * no answer.
 */
class RoomSocketServer extends WebSocketServer {
    static final int ENTER_ROOM = 10010201;
    static final int ROOM_OWNER = 10010204;
    static final int ROOM_MODE = 10010250;
    static final int PROGRAM_ACTOR = 10010809;
    static final int ROOM_COUNT = 20020122;
    static final int CHAT = 10010209;
    static final int GIFT_CATALOG = 10010438;
    static final int GIFT_RICH_LEVELS = 10010539;
    static final int GIFT_SEND = 10010208;
    static final int GIFT_MESSAGE = 10010383;
    static final int PK_INFO = 10010399;
    static final int PK_SCORE = 10010510;
    /** How long a PK lasts, in seconds, from its first message, where the PK's room names no pkSeconds. */
    static final long PK_SECONDS = 300;
    /** How long the punishment after a PK's time lasts, in seconds. */
    static final long PUNISH_SECONDS = 60;
    /** The sender's money left after a gift, as LeftMoneyParser2 reads it. */
    static final int LEFT_MONEY = 10010238;
    /** The code the room reads as money not enough for what was sent. */
    static final int MONEY_NOT_ENOUGH = 20020111;
    /** The code the room reads as a gift that doesn't exist. */
    static final int GIFT_NOT_EXISTS = 20020115;
    /** The code the room reads as a user not logged in to the room. */
    static final int NOT_LOGGED_IN = 20020102;

    final StandInServer standIn;
    final CountDownLatch started = new CountDownLatch(1);
    /**
     * Asks again for the write of answers left queued. The library's selector, ending a write,
     * sets the connection back to reading alone, and a send made meanwhile on another thread
     * loses its demand to be written: the answer then stays queued until the client sends
     * something more (a room that sent its enter message waits for its owner for good).
     */
    final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "room-socket-flush");
        thread.setDaemon(true);
        return thread;
    });
    Exception startError;

    /** The room each connection entered, and whether it entered as a guest. */
    final Map<WebSocket, Long> roomOf = new HashMap<>();
    final Map<WebSocket, Boolean> guestOf = new HashMap<>();
    /** The data's account each signed-in connection entered as. */
    final Map<WebSocket, JsonObject> accountOf = new HashMap<>();
    /** Each PK's source total, target total and start time (ms), by pkId. */
    final Map<Long, long[]> pkOf = new HashMap<>();

    /** The job groups' answers, asked in turn for a MsgTag that onMessage does not answer itself. */
    final List<SocketAnswerGroup> groups = new ArrayList<>();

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
        flusher.scheduleWithFixedDelay(this::writeQueued, 20, 20, TimeUnit.MILLISECONDS);
        started.countDown();
    }

    /** Demands the write of each connection that has answers queued. */
    void writeQueued() {
        Collection<WebSocket> connections = connections();
        synchronized (connections) {
            for (WebSocket conn : connections) {
                if (!((WebSocketImpl) conn).outQueue.isEmpty()) {
                    onWriteDemand(conn);
                }
            }
        }
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout);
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
        long tag = StandInServer.number(msg, "MsgTag", 0);
        if (tag == ENTER_ROOM) {
            enterRoom(conn, msg);
        } else if (tag == CHAT) {
            chat(conn, msg);
        } else if (tag == GIFT_CATALOG) {
            conn.send(giftCatalog().toString());
        } else if (tag == GIFT_RICH_LEVELS) {
            conn.send(giftRichLevels().toString());
        } else if (tag == GIFT_SEND) {
            sendGift(conn, msg);
        } else {
            for (SocketAnswerGroup group : groups) {
                if (group.onMessage(conn, tag, msg)) {
                    return;
                }
            }
        }
    }

    /** 10010201: the connection enters roomId as the user of the token, or as a guest. */
    void enterRoom(WebSocket conn, JsonObject msg) {
        long roomId = StandInServer.number(msg, "roomId", 0);
        JsonObject room = standIn.room(roomId);
        if (room == null) {
            conn.close(4004, "no room " + roomId);
            return;
        }
        // the client sends a token only for a signed-in user
        boolean guest = !msg.has("token");
        JsonObject account = guest ? null : standIn.signedInAccount(msg);
        synchronized (this) {
            roomOf.put(conn, roomId);
            guestOf.put(conn, guest);
            if (account != null) {
                accountOf.put(conn, account);
            } else {
                accountOf.remove(conn);
            }
        }
        conn.send(roomOwner(room).toString());
        conn.send(roomMode(room).toString());
        standIn.roomWatch.entered(conn, room);
        standIn.liveEnd.entered(room);
        JsonObject actor = standIn.actor(StandInServer.number(room, "actorId", 0));
        if (actor != null) {
            conn.send(programActor(actor).toString());
        }
        JsonObject pkRoom = standIn.pkRoom(StandInServer.number(room, "userId", 0));
        if (pkRoom != null) {
            conn.send(pkInfo(pkRoom).toString());
            standIn.pkProps.entered(conn, account == null ? 0 : StandInServer.number(account, "userId", 0));
        }
        standIn.landlordPk.entered(conn, room);
        standIn.artists.entered(conn, room);
        for (JsonElement each : StandInServer.array(room, "audienceChat")) {
            JsonObject chat = each.getAsJsonObject().deepCopy();
            chat.addProperty("MsgTag", CHAT);
            conn.send(chat.toString());
        }
        sendCount(roomId);
        standIn.nobilityEntrances.entered(roomId, account);
    }

    /** 10010204: the room's actor, as RoomOwnerParser reads it. */
    static JsonObject roomOwner(JsonObject room) {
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

    /** 10010250: the room's live mode as RoomModeFilter reads it, from the data's liveType (0 not live). */
    static JsonObject roomMode(JsonObject room) {
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", ROOM_MODE);
        answer.addProperty("a", StandInServer.number(room, "liveType", 0) > 0 ? 1 : 0);
        answer.addProperty("roomSource", StandInServer.number(room, "roomSource", 0));
        return answer;
    }

    /**
     * 10010809: the actor on stage of a program room (the data's user its actorId names), "actorInfo"
     * the JSON text of userId, nickname and portrait that ProgRoomOwnerParser reads.
     */
    JsonObject programActor(JsonObject actor) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", StandInServer.number(actor, "userId", 0));
        info.addProperty("nickname", StandInServer.string(actor, "nickname", ""));
        info.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        info.addProperty("portrait", StandInServer.string(actor, "portrait_path_128", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", PROGRAM_ACTOR);
        answer.addProperty("actorInfo", info.toString());
        return answer;
    }

    /** The totals and start of pkRoom's PK, started now if it has not started yet. */
    synchronized long[] pk(JsonObject pkRoom) {
        return pkOf.computeIfAbsent(StandInServer.number(pkRoom, "pkId", 0), id -> {
            long[] pk = {0, 0, System.currentTimeMillis()};
            standIn.pkEnd.started(pkRoom, pkSeconds(pkRoom));
            return pk;
        });
    }

    /** How long pkRoom's PK lasts, in seconds: the room's pkSeconds, else PK_SECONDS. */
    static long pkSeconds(JsonObject pkRoom) {
        return StandInServer.number(pkRoom, "pkSeconds", PK_SECONDS);
    }

    /**
     * 10010399: pkRoom's PK, "pkInfo" the JSON text PkInfoParser reads: pkId, its length and the
     * seconds left, the punishment's length and seconds left once the PK's time is up
     * (keepDuration, keepLeftTime), the room's actor as the source on the left and the actor
     * pkTargetId names as the target on the right, each with the total of the gifts it has had in
     * this PK (pkTotal) and the gift its logo offers (the room's pkGiftId, none if it has none).
     */
    JsonObject pkInfo(JsonObject pkRoom) {
        long[] pk = pk(pkRoom);
        JsonObject info = new JsonObject();
        info.addProperty("pkId", StandInServer.number(pkRoom, "pkId", 0));
        // a PK of two sides, as RoomInfo.getPkMode reads it
        info.addProperty("pkVersion", 2);
        long seconds = pkSeconds(pkRoom);
        long elapsed = (System.currentTimeMillis() - pk[2]) / 1000;
        info.addProperty("pkDuration", seconds);
        info.addProperty("pkLeftTime", Math.max(0, seconds - elapsed));
        info.addProperty("keepDuration", PUNISH_SECONDS);
        info.addProperty("keepLeftTime", Math.max(0, Math.min(PUNISH_SECONDS, seconds + PUNISH_SECONDS - elapsed)));
        info.add("leftTeamInfo", pkTeam(pkRoom, pk[0]));
        info.add("rightTeamInfo", pkTeam(standIn.actor(StandInServer.number(pkRoom, "pkTargetId", 0)), pk[1]));
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", PK_INFO);
        answer.addProperty("pkInfo", info.toString());
        return answer;
    }

    /** A side of a PK: the actor of the data's room, its total and its gift. */
    static JsonObject pkTeam(JsonObject room, long total) {
        JsonObject team = new JsonObject();
        team.addProperty("userId", StandInServer.number(room, "userId", 0));
        team.addProperty("nickname", StandInServer.string(room, "nickname", ""));
        team.addProperty("portrait", StandInServer.string(room, "portrait_path_128", ""));
        team.addProperty("pkTotal", total);
        team.addProperty("giftId", StandInServer.number(room, "pkGiftId", 0));
        return team;
    }

    /**
     * 10010510 to everyone in the two rooms of the PK receiverId is a side of, after price was given
     * to receiverId: pkId and the source's and the target's totals, as PkTotalParser reads them.
     */
    void pkScore(long receiverId, long price) {
        JsonObject pkRoom = standIn.pkRoom(receiverId);
        if (pkRoom == null) {
            return;
        }
        long sourceId = StandInServer.number(pkRoom, "userId", 0);
        long sourceRoom = StandInServer.number(pkRoom, "roomId", 0);
        long targetRoom = StandInServer.number(standIn.actor(StandInServer.number(pkRoom, "pkTargetId", 0)), "roomId", 0);
        synchronized (this) {
            long[] pk = pk(pkRoom);
            pk[receiverId == sourceId ? 0 : 1] += price;
            JsonObject score = new JsonObject();
            score.addProperty("MsgTag", PK_SCORE);
            score.addProperty("pkId", StandInServer.number(pkRoom, "pkId", 0));
            score.addProperty("sourcePkTotal", pk[0]);
            score.addProperty("targetPkTotal", pk[1]);
            for (Map.Entry<WebSocket, Long> entry : roomOf.entrySet()) {
                if ((entry.getValue() == sourceRoom || entry.getValue() == targetRoom) && entry.getKey().isOpen()) {
                    entry.getKey().send(score.toString());
                }
            }
        }
    }

    /** 10010209: the signed-in sender's message to the room, to everyone in it. */
    void chat(WebSocket conn, JsonObject msg) {
        String content = StandInServer.string(msg, "content", "");
        if (StandInServer.number(msg, "dUserId", -1) != -1 || content.isEmpty()) {
            return;
        }
        synchronized (this) {
            Long roomId = roomOf.get(conn);
            JsonObject account = accountOf.get(conn);
            if (roomId == null || account == null) {
                return;
            }
            JsonObject chat = new JsonObject();
            chat.addProperty("MsgTag", CHAT);
            chat.addProperty("chatType", StandInServer.number(msg, "chatType", 0));
            chat.addProperty("contentType", StandInServer.number(msg, "contentType", 1));
            chat.addProperty("content", content);
            chat.addProperty("sUserId", StandInServer.number(account, "userId", 0));
            chat.addProperty("sNickname", StandInServer.string(account, "nickname", ""));
            chat.addProperty("sRichLevel", StandInServer.number(account, "richLevel", 0));
            chat.addProperty("dUserId", -1);
            for (Map.Entry<WebSocket, Long> entry : roomOf.entrySet()) {
                if (entry.getValue().equals(roomId) && entry.getKey().isOpen()) {
                    entry.getKey().send(chat.toString());
                }
            }
        }
    }

    /** 10010438: the room's gift category, catalogId, catalogName and the list of the data's gift ids, as GiftCatalogParser reads it. */
    JsonObject giftCatalog() {
        JsonObject catalog = standIn.giftCatalog();
        JsonArray ids = new JsonArray();
        for (JsonElement gift : standIn.gifts()) {
            ids.add(StandInServer.number(gift.getAsJsonObject(), "giftId", 0));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", GIFT_CATALOG);
        answer.addProperty("catalogId", StandInServer.number(catalog, "catalogId", 0));
        answer.addProperty("catalogName", StandInServer.string(catalog, "catalogName", ""));
        answer.add("list", ids);
        return answer;
    }

    /** 10010539: the rich level each of the data's gifts needs (0 where it names none), as GiftListParser reads it. */
    JsonObject giftRichLevels() {
        JsonArray list = new JsonArray();
        for (JsonElement element : standIn.gifts()) {
            JsonObject level = new JsonObject();
            level.addProperty("giftId", StandInServer.number(element.getAsJsonObject(), "giftId", 0));
            level.addProperty("richLevel", StandInServer.number(element.getAsJsonObject(), "richLevel", 0));
            list.add(level);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", GIFT_RICH_LEVELS);
        answer.add("list", list);
        return answer;
    }

    /**
     * 10010208: a signed-in user sends giftCount of the data's gift giftId to dUserId of the room.
     * The price (sendPrice times count) comes off the user's money that the StandInServer keeps,
     * and the sender gets what is left (LEFT_MONEY); then everyone in the room gets the gift, with
     * the same tag as GiftSendParser2 reads it and as the gift message (10010383) that
     * GiftMessageParser reads, its sender from the account of the connection's enter message.
     * Money less than the price gets MONEY_NOT_ENOUGH to the sender alone, an unknown gift
     * GIFT_NOT_EXISTS, a guest NOT_LOGGED_IN. The receiver gets a notice of the gift (NoticeAnswers).
     */
    void sendGift(WebSocket conn, JsonObject msg) {
        Long roomId;
        JsonObject account;
        synchronized (this) {
            roomId = roomOf.get(conn);
            account = accountOf.get(conn);
        }
        if (roomId == null || account == null) {
            conn.send(code(NOT_LOGGED_IN).toString());
            return;
        }
        JsonObject gift = standIn.gift(StandInServer.number(msg, "giftId", 0));
        long count = StandInServer.number(msg, "giftCount", 0);
        if (gift == null || count <= 0) {
            conn.send(code(GIFT_NOT_EXISTS).toString());
            return;
        }
        long userId = StandInServer.number(account, "userId", 0);
        long left = standIn.spendMoney(userId, StandInServer.number(gift, "sendPrice", 0) * count);
        if (left < 0) {
            conn.send(code(MONEY_NOT_ENOUGH).toString());
            return;
        }
        JsonObject leftMoney = code(LEFT_MONEY);
        leftMoney.addProperty("leftMoney", left);
        conn.send(leftMoney.toString());
        long receiverId = StandInServer.number(msg, "dUserId", 0);
        JsonObject receiver = standIn.actor(receiverId);
        JsonObject sent = new JsonObject();
        sent.addProperty("sUserId", userId);
        sent.addProperty("sNickname", StandInServer.string(account, "nickname", ""));
        sent.addProperty("sGender", StandInServer.number(account, "gender", 0));
        sent.addProperty("sRichLevel", StandInServer.number(account, "richLevel", 0));
        sent.addProperty("dUserId", receiverId);
        if (receiver != null) {
            sent.addProperty("dNickname", StandInServer.string(receiver, "nickname", ""));
        }
        sent.addProperty("roomId", roomId);
        sent.addProperty("giftId", StandInServer.number(gift, "giftId", 0));
        sent.addProperty("giftName", StandInServer.string(gift, "giftName", ""));
        sent.addProperty("unit", StandInServer.string(gift, "unit", ""));
        sent.addProperty("giftCount", count);
        sent.addProperty("sendPrice", StandInServer.number(gift, "sendPrice", 0));
        sent.addProperty("luxury", StandInServer.number(gift, "luxury", 0));
        sent.addProperty("moneyType", StandInServer.number(msg, "moneyType", 0));
        JsonObject message = sent.deepCopy();
        sent.addProperty("MsgTag", GIFT_SEND);
        message.addProperty("MsgTag", GIFT_MESSAGE);
        message.addProperty("time", System.currentTimeMillis());
        synchronized (this) {
            for (Map.Entry<WebSocket, Long> entry : roomOf.entrySet()) {
                if (entry.getValue().equals(roomId) && entry.getKey().isOpen()) {
                    entry.getKey().send(sent.toString());
                    entry.getKey().send(message.toString());
                }
            }
        }
        pkScore(receiverId, StandInServer.number(gift, "sendPrice", 0) * count);
        standIn.notices.giftReceived(receiverId, account, gift, count);
        standIn.broadcasts.giftSent(roomId, account, receiver, gift, count);
        standIn.pkProps.giftSent(conn, userId, receiverId, StandInServer.number(gift, "sendPrice", 0) * count);
        standIn.landlordPk.giftSent(roomId, receiverId, StandInServer.number(gift, "sendPrice", 0) * count);
        standIn.ranks.record(roomId, userId, receiverId, StandInServer.number(gift, "giftId", 0), count, StandInServer.number(gift, "sendPrice", 0) * count);
    }

    /** A message of only its tag, as the room reads a refusal (MessageInThread's onPairDone group). */
    static JsonObject code(int tag) {
        JsonObject answer = new JsonObject();
        answer.addProperty("MsgTag", tag);
        return answer;
    }

    /** 20020122 to everyone in roomId: the data's audience plus the users connected to it now. */
    void sendCount(long roomId) {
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
            accountOf.remove(conn);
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
