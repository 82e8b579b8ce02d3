package com.galmeto.kk.main.score.model;

import android.text.TextUtils;

import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.meshow.AppSettings;

/**
 * Keeps a score per page key for the current user. Each refresh of a page adds one to its score,
 * so a page with a score of zero has never been refreshed.
 */
public class ScoreManager {

    private static final String scoreKey = "ScoreManager.score.";

    private String keyOf(String page) {
        return scoreKey + AppSettings.getInstance().getUserId() + "." + page;
    }

    public int getScore(String page) {
        String value = ConfigMap.getInstance().getValue(keyOf(page));
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void refreshScore(String page) {
        ConfigMap.getInstance().putValue(keyOf(page), String.valueOf(getScore(page) + 1));
    }
}
