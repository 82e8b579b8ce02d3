package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's follow answers: a signed-in user follows (10003001, followedIds) and
 * unfollows (10003002, canceledId) a user, and the stand-in keeps whom each user follows, in the
 * order followed, for the lists that read it (follows and fans); the followed user gets a notice
 * (NoticeAnswers).
 */
class FollowAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** The users each user follows, in the order followed, by user id. */
    private final Map<Long, Set<Long>> follows = new HashMap<>();

    FollowAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 10003001:
                return follow(params);
            case 10003002:
                return unfollow(params);
            default:
                return null;
        }
    }

    /** 10003001: followedIds followed by the signed-in user; followFansList[0] its id and fans now, as FollowFansParser reads it. */
    private JsonObject follow(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long followedId = StandInServer.number(params, "followedIds", 0);
        long userId = StandInServer.number(params, "userId", 0);
        if (followedId <= 0 || followedId == userId) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        follows.computeIfAbsent(userId, id -> new LinkedHashSet<>()).add(followedId);
        standIn.notices.followed(followedId, standIn.im.account(userId));
        JsonObject followed = new JsonObject();
        followed.addProperty("followId", followedId);
        followed.addProperty("followFansCount", fans(followedId).size());
        JsonArray list = new JsonArray();
        list.add(followed);
        JsonObject answer = StandInServer.ok();
        answer.add("followFansList", list);
        return answer;
    }

    /** 10003002: canceledId no longer followed by the signed-in user. */
    private JsonObject unfollow(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        Set<Long> followed = follows.get(StandInServer.number(params, "userId", 0));
        if (followed != null) {
            followed.remove(StandInServer.number(params, "canceledId", 0));
        }
        return StandInServer.ok();
    }

    /** The users userId follows, in the order followed. */
    Set<Long> follows(long userId) {
        return follows.getOrDefault(userId, new LinkedHashSet<>());
    }

    /** The users who follow userId. */
    Set<Long> fans(long userId) {
        Set<Long> fans = new LinkedHashSet<>();
        for (Map.Entry<Long, Set<Long>> entry : follows.entrySet()) {
            if (entry.getValue().contains(userId)) {
                fans.add(entry.getKey());
            }
        }
        return fans;
    }
}
