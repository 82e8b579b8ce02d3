package com.galmeto.kkcommon.room.chat;

import com.galmeto.kkcommon.util.cache.ChatImageCache;

/**
 * The caches the room chat keeps for the whole process; release empties them when the app exits.
 */
public class ChatCacheHelper {
    private static ChatCacheHelper instance;

    private ChatCacheHelper() {
    }

    public static synchronized ChatCacheHelper getInstance() {
        if (instance == null) {
            instance = new ChatCacheHelper();
        }
        return instance;
    }

    /**
     * Clears the chat images and drops this instance; the next getInstance makes a new one.
     */
    public void release() {
        ChatImageCache.clear();
        synchronized (ChatCacheHelper.class) {
            instance = null;
        }
    }
}
