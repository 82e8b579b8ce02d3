package com.galmeto.kkcommon.util.cache;

import android.graphics.drawable.Drawable;

/**
 * Images shown in the room chat, by url, shared by the chat items of one room. Cleared when the
 * chat closes.
 */
public class ChatImageCache {
    private static final LruCache<String, Drawable> cache = new LruCache<>(60);

    public static void clear() {
        cache.evictAll();
    }
}
