package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's partner accounts, standing in for the account service that hands a
 * partner's pages (a link that holds the app's partner url) the signed-in user: 51090302 (userId,
 * token, thirdAppId) answers the user's id and a token of that partner, made once and kept for
 * the user and partner, as EncryptAccount reads them; a user not signed in gets INVALID_TOKEN.
 */
class PartnerAccountAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** The partner token of each user and partner ("userId/thirdAppId"). */
    private final Map<String, String> partnerTokens = new HashMap<>();

    PartnerAccountAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public synchronized JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 51090302) {
            return null;
        }
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        String token = partnerTokens.computeIfAbsent(userId + "/" + StandInServer.number(params, "thirdAppId", 0),
                key -> UUID.randomUUID().toString().replace("-", ""));
        JsonObject answer = StandInServer.ok();
        answer.addProperty("userId", userId);
        answer.addProperty("token", token);
        return answer;
    }
}
