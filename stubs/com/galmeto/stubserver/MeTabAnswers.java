package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's answers to the pages of the 我 tab: the activities (50002003, the data's
 * "activities", paged), the signed-in user's contracts (51011501, the data's "profiles" entry
 * "contracts", paged) and whether the signed-in user shows the area (51010112 reads it with the
 * user's record, 51010113 sets it with operateType 1 or 0; the data's "profiles" entry "areaOpen"
 * until set here).
 */
class MeTabAnswers implements AnswerGroup {
    private final StandInServer standIn;
    /** Whether each user shows the area, as last set, by user id. */
    private final Map<Long, Boolean> areaOpen = new HashMap<>();

    MeTabAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 50002003:
                return activities(params);
            case 51011501:
                return contracts(params);
            case 51010112:
                return areaState(params);
            case 51010113:
                return setArea(params);
            default:
                return null;
        }
    }

    /** 50002003: page pageIndex (from 1; 0 is the first too) of countPerPage activities, as ActivityBean reads them (activityList). */
    private JsonObject activities(JsonObject params) {
        JsonObject answer = StandInServer.ok();
        answer.add("activityList", page(StandInServer.array(standIn.data, "activities"), params));
        return answer;
    }

    /** 51011501: a page of the signed-in user's contracts and their count, as SignListBean reads them. */
    private JsonObject contracts(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject entry = standIn.profiles.entry(StandInServer.number(params, "userId", 0));
        JsonArray contracts = entry == null ? new JsonArray() : StandInServer.array(entry, "contracts");
        JsonObject answer = StandInServer.ok();
        answer.addProperty("count", contracts.size());
        answer.add("contractList", page(contracts, params));
        return answer;
    }

    /** Page pageIndex (from 1) of countPerPage items. */
    private static JsonArray page(JsonArray items, JsonObject params) {
        int count = (int) Math.max(1, StandInServer.number(params, "countPerPage", 10));
        int start = (int) (Math.max(1, StandInServer.number(params, "pageIndex", 1)) - 1) * count;
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && page.size() < count; i++) {
            page.add(items.get(i).deepCopy());
        }
        return page;
    }

    /**
     * 51010112, the user's record: the data account's "userRecord" (the live-apply record, as the
     * home page reads it) and isOpen, whether the signed-in user shows the area.
     */
    private JsonObject areaState(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        JsonObject answer = StandInServer.ok();
        JsonObject account = standIn.profiles.account(userId);
        if (account != null && account.has("userRecord")) {
            for (Map.Entry<String, JsonElement> entry : account.getAsJsonObject("userRecord").entrySet()) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        answer.addProperty("isOpen", areaOpen(userId));
        return answer;
    }

    /** 51010113: operateType 1 shows the signed-in user's area, 0 hides it; another value is a bad parameter. */
    private JsonObject setArea(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long operateType = StandInServer.number(params, "operateType", -1);
        if (operateType != 0 && operateType != 1) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        areaOpen.put(StandInServer.number(params, "userId", 0), operateType == 1);
        return StandInServer.ok();
    }

    private boolean areaOpen(long userId) {
        Boolean set = areaOpen.get(userId);
        if (set != null) {
            return set;
        }
        JsonObject entry = standIn.profiles.entry(userId);
        JsonElement open = entry == null ? null : entry.get("areaOpen");
        return open != null && open.getAsBoolean();
    }
}
