package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stand-in server's config keys (50001101) that BoxBundleAnswers doesn't answer, asked at the
 * app's start (happyPKVideo, pkvoice, roshamboBgm) and on entering a room (chatQuickReview): the
 * key and, as "value", the items the data's "configs" gives the key, which ConfigInfoParser (the
 * JSON text of the array) and the GenericParser configs (the array) both read; a key the data
 * configures nothing under has no items, and the app downloads nothing for it.
 */
class ConfigAnswers implements AnswerGroup {
    private final StandInServer standIn;

    ConfigAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != BoxBundleAnswers.KEY_SEARCH) {
            return null;
        }
        String key = StandInServer.string(params, "key", "");
        JsonObject configs = standIn.data.has("configs") ? standIn.data.getAsJsonObject("configs") : new JsonObject();
        JsonObject answer = StandInServer.ok();
        answer.addProperty("key", key);
        answer.add("value", configs.has(key) ? configs.get(key).deepCopy() : new JsonArray());
        return answer;
    }
}
