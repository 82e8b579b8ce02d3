package com.galmeto.kkcommon.room.chat;

/**
 * The process-wide keeper of the room chat's records; release drops it when the app exits, and
 * the next getInstance starts a new one.
 */
public class ChatRecordManager {
    private static ChatRecordManager instance;

    private ChatRecordManager() {
    }

    public static synchronized ChatRecordManager getInstance() {
        if (instance == null) {
            instance = new ChatRecordManager();
        }
        return instance;
    }

    public void release() {
        synchronized (ChatRecordManager.class) {
            instance = null;
        }
    }
}
