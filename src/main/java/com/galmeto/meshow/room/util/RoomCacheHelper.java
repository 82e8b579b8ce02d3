package com.galmeto.meshow.room.util;

import com.galmeto.kkcommon.room.RoomInfoPool;

/**
 * Clears what the rooms cache for the whole process when the app exits.
 */
public class RoomCacheHelper {

    /**
     * Drops the pool of room members and its pending requests; the next room starts a new one.
     */
    public static void clearCache() {
        RoomInfoPool.release();
    }
}
