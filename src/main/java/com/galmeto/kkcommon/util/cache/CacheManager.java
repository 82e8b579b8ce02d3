package com.galmeto.kkcommon.util.cache;

import android.content.Context;

/**
 * The in-memory caches of the app that outlive a screen. clear() drops them when the main screen
 * goes away.
 */
public class CacheManager {
    private static CacheManager instance;

    private final Context context;

    private CacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public void clear() {
        ChatImageCache.clear();
    }
}
