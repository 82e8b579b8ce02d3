package com.galmeto.kkcommon.util;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom rich-level badges: some users show their own icon in place of the standard rich-level
 * icon. The list is kept in the cache file "custom_rich_level.json", a JSON array of
 * {"userId", "richLevel", "appIcon"}; load reads it into memory.
 */
public class CustomRichLeverManager {
    private static final String TAG = "CustomRichLever";
    private static final String FILE_NAME = "custom_rich_level.json";
    private static CustomRichLeverManager instance;

    private volatile Map<String, RichInfo> richInfos = new HashMap<>();

    public static class RichInfo {
        public long userId;
        public int richLevel;
        public String appIcon;
    }

    public static synchronized CustomRichLeverManager getInstance() {
        if (instance == null) {
            instance = new CustomRichLeverManager();
        }
        return instance;
    }

    /**
     * Creates the manager and loads the cached list in the background.
     */
    public static void init() {
        TaskExecutor.getInstance().execute(() -> getInstance().load());
    }

    /**
     * Reads the cached list again.
     */
    public void load() {
        File file = new File(AppEnvironment.cacheDir, FILE_NAME);
        Map<String, RichInfo> map = new HashMap<>();
        if (file.exists()) {
            try {
                JSONArray array = new JSONArray(CommonUtil.readFileText(file.getPath()));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject richJson = array.getJSONObject(i);
                    RichInfo info = new RichInfo();
                    info.userId = richJson.optLong("userId");
                    info.richLevel = richJson.optInt("richLevel");
                    info.appIcon = richJson.optString("appIcon");
                    if (info.userId > 0 && !TextUtils.isEmpty(info.appIcon)) {
                        map.put(key(info.userId, info.richLevel), info);
                    }
                }
            } catch (Exception e) {
                Logger.warn(TAG, "bad " + FILE_NAME + ": " + e);
            }
        }
        richInfos = map;
    }

    /**
     * The custom badge of userId at richLevel, null when the user has none.
     */
    public RichInfo findRichInfo(long userId, int richLevel) {
        return richInfos.get(key(userId, richLevel));
    }

    private static String key(long userId, int richLevel) {
        return userId + ":" + richLevel;
    }
}
