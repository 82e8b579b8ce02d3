package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's ranks, computed from the gifts given: those of the data's "rankGifts"
 * (userId gave actorId count of giftId, daysAgo days ago) and those sent in rooms since (record,
 * which RoomSocketServer.sendGift calls). The hour, star and rich ranks (10002004) and the week
 * star (10002073). The PK ladder (51060404, an actor's own place 51060402) from the data's
 * finished PKs ("pkResults": userId against targetId, with each side's score), and the PK rich
 * rank (51060405) from the gifts given to the actors of those PKs.
 */
class RankAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** Each gift given: time (ms), giver, receiver, giftId, count, amount, roomId (0: none). */
    private final List<long[]> gifts = new ArrayList<>();

    RankAnswers(StandInServer standIn) {
        this.standIn = standIn;
        long now = System.currentTimeMillis();
        for (JsonElement element : StandInServer.array(standIn.data, "rankGifts")) {
            JsonObject given = element.getAsJsonObject();
            JsonObject gift = standIn.gift(StandInServer.number(given, "giftId", 0));
            long count = StandInServer.number(given, "count", 1);
            gifts.add(new long[]{now - StandInServer.number(given, "daysAgo", 0) * 86_400_000L,
                    StandInServer.number(given, "userId", 0), StandInServer.number(given, "actorId", 0),
                    StandInServer.number(given, "giftId", 0), count, gift == null ? 0 : StandInServer.number(gift, "sendPrice", 0) * count, 0});
        }
    }

    /** userId gave receiverId count of giftId, worth amount, in roomId. */
    synchronized void record(long roomId, long userId, long receiverId, long giftId, long count, long amount) {
        gifts.add(new long[]{System.currentTimeMillis(), userId, receiverId, giftId, count, amount, roomId});
    }

    /** What each giver gave in roomId since from (ms), most first. */
    synchronized Map<Long, Long> roomGivers(long roomId, long from) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (long[] given : gifts) {
            if (given[6] == roomId && given[0] >= from) {
                sums.merge(given[1], given[5], Long::sum);
            }
        }
        return sorted(sums);
    }

    @Override
    public synchronized JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 10002004:
                return rank(params);
            case 10002073:
                return weekStar(params);
            case 51060404:
                return pkLadder(params);
            case 51060402:
                return pkPlace(params);
            case 51060405:
                return pkRich(params);
            default:
                return null;
        }
    }

    /**
     * 10002004: at most count entries in the RoomListParser shape, each with its "amount", most
     * first: rankType 0 (star) the actors' rooms by what they received, 1 (rich) the givers by what
     * they gave, in slotType 0 today, 1 this week, 2 this month, 3 all time; 12 (hour) the actors'
     * rooms in this hour (slotType 0) or the one before (-1). Any other rankType: BAD_PARAMETER.
     */
    private JsonObject rank(JsonObject params) {
        long rankType = StandInServer.number(params, "rankType", -1);
        long slot = StandInServer.number(params, "slotType", 0);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime from;
        LocalDateTime to = now.plusYears(1);
        if (rankType == 12) {
            from = now.truncatedTo(ChronoUnit.HOURS).plusHours(Math.min(0, slot));
            to = from.plusHours(1);
        } else if (rankType == 0 || rankType == 1) {
            LocalDate today = now.toLocalDate();
            from = slot == 0 ? today.atStartOfDay()
                    : slot == 1 ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay()
                    : slot == 2 ? today.withDayOfMonth(1).atStartOfDay()
                    : LocalDateTime.of(1970, 1, 1, 0, 0);
        } else {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        Map<Long, Long> amounts = totals(millis(from), millis(to), rankType == 1 ? 1 : 2, -1);
        JsonArray list = new JsonArray();
        int count = (int) StandInServer.number(params, "count", 20);
        for (Map.Entry<Long, Long> entry : amounts.entrySet()) {
            JsonObject node = rankType == 1 ? user(entry.getKey()) : actorRoom(entry.getKey());
            if (node != null && list.size() < count) {
                node.addProperty("amount", entry.getValue());
                list.add(node);
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        answer.addProperty("roomTotal", list.size());
        answer.addProperty("recordCount", list.size());
        answer.addProperty("count", list.size());
        answer.add("roomList", list);
        return answer;
    }

    /**
     * 10002073: the week star of this week (type 1) or the last (type 2): the data's gifts given in
     * it, from the start-th (from 1) to the offset-th, each with its actors by the count received
     * and its givers by the count given (actorRankList, userRankList), as WeekGiftRankingParser
     * reads them; totalCount the data's gifts. Any other type: BAD_PARAMETER.
     */
    private JsonObject weekStar(JsonObject params) {
        long type = StandInServer.number(params, "type", 0);
        if (type != 1 && type != 2) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        LocalDateTime from = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay().minusWeeks(type - 1);
        long start = millis(from);
        long end = millis(from.plusWeeks(1));
        JsonArray gifts = StandInServer.array(standIn.data, "gifts");
        JsonArray list = new JsonArray();
        long first = Math.max(1, StandInServer.number(params, "start", 1));
        long last = StandInServer.number(params, "offset", gifts.size());
        for (int i = (int) first - 1; i < gifts.size() && i < last; i++) {
            JsonObject gift = gifts.get(i).getAsJsonObject();
            long giftId = StandInServer.number(gift, "giftId", 0);
            JsonObject item = new JsonObject();
            item.addProperty("giftId", giftId);
            item.addProperty("giftName", StandInServer.string(gift, "giftName", ""));
            item.addProperty("giftPrice", StandInServer.number(gift, "sendPrice", 0));
            item.addProperty("giftPic", standIn.getAddress() + "/pic/gift/" + giftId + ".png");
            JsonArray actors = new JsonArray();
            for (Map.Entry<Long, Long> entry : totals(start, end, 2, giftId).entrySet()) {
                JsonObject node = actorRoom(entry.getKey());
                if (node != null) {
                    node.addProperty("giftCount", entry.getValue());
                    actors.add(node);
                }
            }
            JsonArray users = new JsonArray();
            for (Map.Entry<Long, Long> entry : totals(start, end, 1, giftId).entrySet()) {
                JsonObject node = user(entry.getKey());
                if (node != null) {
                    node.addProperty("giftCount", entry.getValue());
                    users.add(node);
                }
            }
            item.add("actorRankList", actors);
            item.add("userRankList", users);
            list.add(item);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("rankList", list);
        answer.addProperty("totalCount", gifts.size());
        return answer;
    }

    /**
     * The actors of the data's finished PKs, most integral first, as UserRankMatchInfo reads them:
     * integral the sum of their scores, time the PKs fought, winningRate the share won (in %),
     * ranking the place, gameDan 1.
     */
    private List<JsonObject> ladder() {
        Map<Long, long[]> results = new LinkedHashMap<>();
        for (JsonElement element : StandInServer.array(standIn.data, "pkResults")) {
            JsonObject pk = element.getAsJsonObject();
            long userScore = StandInServer.number(pk, "userScore", 0);
            long targetScore = StandInServer.number(pk, "targetScore", 0);
            long[] user = results.computeIfAbsent(StandInServer.number(pk, "userId", 0), id -> new long[3]);
            long[] target = results.computeIfAbsent(StandInServer.number(pk, "targetId", 0), id -> new long[3]);
            user[0] += userScore;
            user[1]++;
            user[2] += userScore > targetScore ? 1 : 0;
            target[0] += targetScore;
            target[1]++;
            target[2] += targetScore > userScore ? 1 : 0;
        }
        List<JsonObject> ladder = new ArrayList<>();
        results.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0])).forEach(entry -> {
            JsonObject room = standIn.actor(entry.getKey());
            JsonObject node = new JsonObject();
            node.addProperty("userId", entry.getKey());
            node.addProperty("nickname", room == null ? "" : StandInServer.string(room, "nickname", ""));
            node.addProperty("portrait", room == null ? "" : standIn.getAddress() + "/pic" + StandInServer.string(room, "portrait_path_128", ""));
            node.addProperty("integral", entry.getValue()[0]);
            node.addProperty("time", entry.getValue()[1]);
            node.addProperty("winningRate", entry.getValue()[2] * 100 / entry.getValue()[1]);
            node.addProperty("ranking", ladder.size() + 1);
            node.addProperty("gameDan", 1);
            ladder.add(node);
        });
        return ladder;
    }

    /** 51060404: page pageIndex (from 1) of countPerPage places of the PK ladder ("ladderChart"). */
    private JsonObject pkLadder(JsonObject params) {
        List<JsonObject> ladder = ladder();
        int count = (int) StandInServer.number(params, "countPerPage", 10);
        JsonArray list = new JsonArray();
        for (int i = (int) Math.max(0, StandInServer.number(params, "pageIndex", 1) - 1) * count; i < ladder.size() && list.size() < count; i++) {
            list.add(ladder.get(i));
        }
        JsonObject answer = StandInServer.ok();
        answer.add("ladderChart", list);
        return answer;
    }

    /** 51060402: userId's place on the PK ladder, or its userId with ranking and time 0 when it fought no PK. */
    private JsonObject pkPlace(JsonObject params) {
        long userId = StandInServer.number(params, "userId", 0);
        JsonObject answer = StandInServer.ok();
        answer.addProperty("userId", userId);
        answer.addProperty("ranking", 0);
        answer.addProperty("time", 0);
        for (JsonObject place : ladder()) {
            if (StandInServer.number(place, "userId", 0) == userId) {
                for (Map.Entry<String, JsonElement> entry : place.entrySet()) {
                    answer.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return answer;
    }

    /**
     * 51060405: the givers to the actors of the data's finished PKs, most given first
     * (consumeShowMoneyNum, ranking), as PKRichInfo reads them ("richList"), with the signed-in
     * user's own amount and place (0 when it gave none).
     */
    private JsonObject pkRich(JsonObject params) {
        java.util.Set<Long> actors = new java.util.HashSet<>();
        for (JsonElement element : StandInServer.array(standIn.data, "pkResults")) {
            actors.add(StandInServer.number(element.getAsJsonObject(), "userId", 0));
            actors.add(StandInServer.number(element.getAsJsonObject(), "targetId", 0));
        }
        Map<Long, Long> given = new LinkedHashMap<>();
        for (long[] gift : gifts) {
            if (actors.contains(gift[2])) {
                given.merge(gift[1], gift[5], Long::sum);
            }
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("pathPrefix", standIn.getAddress() + "/pic");
        JsonArray list = new JsonArray();
        long self = standIn.signedIn(params) ? StandInServer.number(params, "userId", 0) : -1;
        answer.addProperty("consumeShowMoneyNum", 0);
        answer.addProperty("ranking", 0);
        given.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed()).forEach(entry -> {
            JsonObject node = user(entry.getKey());
            if (node != null) {
                node.addProperty("consumeShowMoneyNum", entry.getValue());
                node.addProperty("ranking", list.size() + 1);
                list.add(node);
                if (entry.getKey() == self) {
                    answer.add("consumeShowMoneyNum", node.get("consumeShowMoneyNum"));
                    answer.add("ranking", node.get("ranking"));
                    answer.add("nickname", node.get("nickname"));
                }
            }
        });
        answer.add("richList", list);
        return answer;
    }

    /**
     * The amounts (giftId -1) or the counts of giftId given in [from, to), summed by giver (by 1)
     * or receiver (by 2), most first.
     */
    private Map<Long, Long> totals(long from, long to, int by, long giftId) {
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (long[] given : gifts) {
            if (given[0] >= from && given[0] < to && (giftId < 0 || given[3] == giftId)) {
                sums.merge(given[by], giftId < 0 ? given[5] : given[4], Long::sum);
            }
        }
        return sorted(sums);
    }

    private static Map<Long, Long> sorted(Map<Long, Long> sums) {
        Map<Long, Long> sorted = new LinkedHashMap<>();
        sums.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed())
                .forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
        return sorted;
    }

    /** The data's room of the actor userId, without its "channels", or null. */
    private JsonObject actorRoom(long userId) {
        JsonObject room = standIn.actor(userId);
        if (room == null) {
            return null;
        }
        JsonObject node = room.deepCopy();
        node.remove("channels");
        return node;
    }

    /** The data's account userId as a rank entry (userId, nickname, gender, richLevel), or null. */
    JsonObject user(long userId) {
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (StandInServer.number(account, "userId", 0) == userId) {
                JsonObject node = new JsonObject();
                node.addProperty("userId", userId);
                node.addProperty("nickname", StandInServer.string(account, "nickname", ""));
                node.addProperty("gender", StandInServer.number(account, "gender", 0));
                node.addProperty("richLevel", StandInServer.number(account, "richLevel", 0));
                return node;
            }
        }
        return null;
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
