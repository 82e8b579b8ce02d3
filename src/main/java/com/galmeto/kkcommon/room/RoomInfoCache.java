/*
 * Caches room names by room id in a shared instance and fetches missing ones with a queued
 * RoomNameReq. fetch does nothing on a hit; on a miss it records the id as pending and, when the
 * answer comes, stores the name and passes it to the one registered callback. Callers use contains
 * or get for cached names and isPending for the id being fetched.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RoomNameReq;
import com.galmeto.kkcommon.util.cache.LruCache;

public class RoomInfoCache {

    LruCache<Long, RoomInfo> cache = new LruCache<>(50);

    /**
     * Id of the latest fetch still waiting for an answer, 0 when none; a newer fetch overwrites
     * it.
     */
    long pendingId = 0L;

    RoomInfoCallback callback;

    static RoomInfoCache instance;

    /**
     * The holder class builds the instance the first time it is loaded.
     */
    public static RoomInfoCache getInstance(){
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    static class InstanceHolder {
        static RoomInfoCache instance = new RoomInfoCache();
    }

    public void load(long roomId) {
        fetch(roomId);
    }

    public boolean contains(long roomId) {
        return cache.containsKey(roomId);
    }

    public boolean isPending(Long roomId) {

        return pendingId == roomId;
    }

    public RoomInfo get(long roomId) {
        return cache.get(roomId);
    }

    /**
     * A cache hit returns at once without calling the callback.
     */
    public void fetch(long roomId) {
        RoomInfo info = cache.get(roomId);
        if (info == null) {
            pendingId = roomId;
            TaskQueue.getInstance().add(new RoomNameReq(
                    roomId, 7,
                    result -> {
                        // Cleared whatever id finished, and the callback gets only the name, not
                        // the room id.
                        pendingId = 0;
                        RoomInfo finalResult = new RoomInfo();
                        finalResult.name = result.name;
                        cache.put(roomId, finalResult);
                        if (callback != null) {
                            callback.onLoaded(result.name);
                        }
                    }
            ));
        }
    }

    public void setCallback(RoomInfoCallback callback) {
        this.callback = callback;
    }

    public void clearCallback(){
        this.callback = null;
    }


    public static class RoomInfo {
        public String name;
    }

    public interface RoomInfoCallback {
        void onLoaded(String name);
    }
}
