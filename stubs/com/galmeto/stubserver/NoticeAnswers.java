package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's notices, standing in for the message centre of the app's server: a user
 * who is followed (FollowAnswers) or sent a gift in a room (RoomSocketServer) gets a system notice
 * (msgType 4), kept per user with a number that grows and its time. The news list (50006101) holds
 * a signed-in user's notices as MessageListParser reads them; 50006103 answers the last-read
 * position the user's client has of a msgType, and 50006104 a page of the user's notices of that
 * msgType, newest first, as PageListParser reads them (system notices as "giftList", the kinds
 * this server keeps none of as empty "messageList" or "bulletinList"), the notices past the
 * last-read position unread; the page's newest notice becomes the last-read position.
 */
class NoticeAnswers implements AnswerGroup {
    /** The msgType of a system notice (MessageNotification's notices list). */
    static final int SYSTEM_NOTICE = 4;

    private final StandInServer standIn;
    /** Each user's notices, oldest first: id, msgType, title, text, nickname, userId (sender), time. */
    private final Map<Long, List<JsonObject>> notices = new HashMap<>();
    /** The last-read notice id of each user and msgType ("userId/msgType"). */
    private final Map<String, Long> lastRead = new HashMap<>();
    private long nextId = 1;

    NoticeAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public synchronized JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 50006101:
                return newsList(params);
            case 50006103:
                return lastReadTime(params);
            case 50006104:
                return page(params);
            default:
                return null;
        }
    }

    /** The notice "新粉丝" to followedId: the account fan follows them. */
    synchronized void followed(long followedId, JsonObject fan) {
        add(followedId, fan, "新粉丝", StandInServer.string(fan, "nickname", "") + " 关注了你");
    }

    /** The notice "收到礼物" to receiverId: the account sender sent count of the data's gift. */
    synchronized void giftReceived(long receiverId, JsonObject sender, JsonObject gift, long count) {
        add(receiverId, sender, "收到礼物", StandInServer.string(sender, "nickname", "") + " 送你 " + count
                + StandInServer.string(gift, "unit", "") + StandInServer.string(gift, "giftName", ""));
    }

    private void add(long userId, JsonObject from, String title, String text) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", nextId++);
        notice.addProperty("msgType", SYSTEM_NOTICE);
        notice.addProperty("title", title);
        notice.addProperty("text", text);
        notice.addProperty("nickname", StandInServer.string(from, "nickname", ""));
        notice.addProperty("userId", StandInServer.number(from, "userId", 0));
        notice.addProperty("time", System.currentTimeMillis());
        notices.computeIfAbsent(userId, id -> new ArrayList<>()).add(notice);
    }

    /** The user's notices of msgType, newest first. */
    private List<JsonObject> of(long userId, long msgType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject notice : notices.getOrDefault(userId, new ArrayList<>())) {
            if (StandInServer.number(notice, "msgType", 0) == msgType) {
                list.add(0, notice);
            }
        }
        return list;
    }

    /**
     * 50006101: page curPage (from 1) of perPageCount of the signed-in user's notices, newest
     * first (total, pathPrefix, messageList [msgType, message, nickname, to, target, msgtime, count:
     * the unread notices of its type]).
     */
    private JsonObject newsList(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        List<JsonObject> all = new ArrayList<>(notices.getOrDefault(userId, new ArrayList<>()));
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (JsonObject notice : page(all, params)) {
            long msgType = StandInServer.number(notice, "msgType", 0);
            JsonObject item = new JsonObject();
            item.addProperty("msgType", msgType);
            item.addProperty("message", StandInServer.string(notice, "text", ""));
            item.addProperty("nickname", StandInServer.string(notice, "nickname", ""));
            item.addProperty("to", StandInServer.number(notice, "id", 0));
            item.addProperty("target", StandInServer.number(notice, "userId", 0));
            item.addProperty("msgtime", StandInServer.number(notice, "time", 0));
            item.addProperty("count", unread(userId, msgType, lastRead.getOrDefault(userId + "/" + msgType, 0L)));
            list.add(item);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("total", all.size());
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.add("messageList", list);
        return answer;
    }

    private int unread(long userId, long msgType, long readId) {
        int count = 0;
        for (JsonObject notice : of(userId, msgType)) {
            if (StandInServer.number(notice, "id", 0) > readId) {
                count++;
            }
        }
        return count;
    }

    /** 50006103: the signed-in user's last-read position of msgType (0 before any page was read). */
    private JsonObject lastReadTime(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("lastReadTime", lastRead.getOrDefault(StandInServer.number(params, "userId", 0) + "/"
                + StandInServer.number(params, "msgType", 0), 0L));
        return answer;
    }

    /**
     * 50006104: page curPage of perPageCount of the signed-in user's notices of msgType; a system
     * notice as GiftRecord (name: the title, avatar: the text, roomId: the time, type 1: unread,
     * userId: the sender); lastReadId the newest notice, nextMsgId the page's oldest.
     */
    private JsonObject page(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        long msgType = StandInServer.number(params, "msgType", 0);
        String key = userId + "/" + msgType;
        long readId = StandInServer.number(params, "lastReadTime", lastRead.getOrDefault(key, 0L));
        List<JsonObject> all = of(userId, msgType);
        JsonArray list = new JsonArray();
        long oldest = 0;
        for (JsonObject notice : page(all, params)) {
            JsonObject record = new JsonObject();
            record.addProperty("name", StandInServer.string(notice, "title", ""));
            record.addProperty("avatar", StandInServer.string(notice, "text", ""));
            record.addProperty("roomId", StandInServer.number(notice, "time", 0));
            record.addProperty("type", StandInServer.number(notice, "id", 0) > readId ? 1 : 0);
            record.addProperty("userId", StandInServer.number(notice, "userId", 0));
            list.add(record);
            oldest = StandInServer.number(notice, "id", 0);
        }
        JsonObject answer = StandInServer.ok();
        if (!all.isEmpty()) {
            long newest = StandInServer.number(all.get(0), "id", 0);
            lastRead.put(key, Math.max(newest, lastRead.getOrDefault(key, 0L)));
            answer.addProperty("lastReadId", newest);
        }
        answer.addProperty("nextMsgId", oldest);
        answer.add(msgType == SYSTEM_NOTICE ? "giftList" : msgType == 6 ? "bulletinList" : "messageList", list);
        return answer;
    }

    /** Page curPage (from 1) of perPageCount of the list. */
    private static List<JsonObject> page(List<JsonObject> all, JsonObject params) {
        int count = (int) StandInServer.number(params, "perPageCount", 20);
        int start = (int) Math.max(0, StandInServer.number(params, "curPage", 1) - 1) * count;
        return all.subList(Math.min(start, all.size()), Math.min(start + Math.max(count, 0), all.size()));
    }
}
