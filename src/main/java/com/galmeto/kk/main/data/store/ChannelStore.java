package com.galmeto.kk.main.data.store;

import android.text.TextUtils;

import com.galmeto.kkcommon.db.ConfigMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Weights of the home channel tabs by channel id, kept in ConfigMap as one JSON object. The server
 * order gives the starting weights; every visit of a tab adds one to its weight.
 */
public class ChannelStore {

    private static final String weightsKey = "home_channel_weights";

    public synchronized Map<String, Integer> getSavedWeights() {
        Map<String, Integer> weights = new HashMap<>();
        String value = ConfigMap.getInstance().getValue(weightsKey);
        if (TextUtils.isEmpty(value)) {
            return weights;
        }
        try {
            JSONObject json = new JSONObject(value);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                weights.put(key, json.optInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weights;
    }

    /**
     * Saved weights of channels missing from the map are kept.
     */
    public synchronized void saveWeights(Map<String, Integer> weights) {
        Map<String, Integer> saved = getSavedWeights();
        saved.putAll(weights);
        write(saved);
    }

    public synchronized void recordTab(String channelId) {
        Map<String, Integer> saved = getSavedWeights();
        Integer old = saved.get(channelId);
        saved.put(channelId, old == null ? 1 : old + 1);
        write(saved);
    }

    private void write(Map<String, Integer> weights) {
        ConfigMap.getInstance().putValue(weightsKey, new JSONObject(weights).toString());
    }
}
