/*
 * Gives callers room member info by room id, from an LRU cache when present, otherwise by queuing
 * a callback and sending a user-info request over the socket. Incoming members are handed to
 * deliverRoomInfo, which matches them to the first waiting request by user id, calls it, caches
 * the member and drops expired requests it passes. Everything works on one static instance that
 * init creates; before init or after release, fetchRoomInfo and enqueueRequest do nothing and
 * deliverRoomInfo returns false. The pending list is guarded by locking on the list itself.
 */
package com.galmeto.kkcommon.room;

import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.cache.LruCache;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An utility class used to fetch rom user infos and set callbacks
 */
public class RoomInfoPool {

    private ArrayList<PendingRequest> pendingRequests;
    private static class PendingRequest {
        ValueConsumer<RoomMember> callback;
        RoomKey key;

        public PendingRequest(RoomKey key, ValueConsumer<RoomMember> callback) {
            this.callback = callback;
            this.key = key;
        }
    }

    /**
     * Request key carrying a room id and the time the key was made.
     */
    public static class RoomKey {
        private final long roomId;
        long timestamp;

        public long getRoomId() {
            return roomId;
        }

        /**
         * True once more than 30 000 ms have passed since construction: a key made at t is expired
         * from t + 30 001.
         */
        public boolean isExpired() {
            return (System.currentTimeMillis() - timestamp) > (30 * 1000);
        }

        public RoomKey(long roomId) {
            this.roomId = roomId;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * A member matches when its user id equals the key's room id.
         */
        public boolean matches(RoomMember incoming) {
            return getRoomId() == incoming.getUserId();
        }
    }

    /**
     * Members already received, keyed by user id.
     */
    LruCache<Long, RoomMember> roomCache = new LruCache<>(100);

    static RoomInfoPool instance;

    /**
     * Clears waiting requests under the list lock and drops the instance; callbacks still queued
     * are never called.
     */
    public static void release() {
        if(instance!=null){
            synchronized (instance.pendingRequests){
                instance.pendingRequests.clear();
            }
            instance=null;
        }
    }

    /**
     * Creates the instance first if needed, so this call alone can start the pool.
     */
    public static void cacheRoomInfo(Long key, RoomMember value) {
        if (instance == null) {
            init();
        }
        instance.roomCache.put(key, value);
    }

    public static boolean deliverRoomInfo(RoomMember roomMember) {
        RoomInfoPool pool = instance;
        if (pool == null) {
            return false;
        }
        synchronized (pool.pendingRequests) {
            Iterator<PendingRequest> iterator = pool.pendingRequests.iterator();
            while (iterator.hasNext()) {
                PendingRequest request = iterator.next();
                // Only the first matching request is served and the method returns at once; other
                // requests for the same id stay queued. The callback runs while the list lock is
                // held.
                if (request.key.matches(roomMember)) {
                    request.callback.accept(roomMember);
                    pool.roomCache.put(roomMember.getUserId(), roomMember);
                    iterator.remove();
                    return true;
                }
                // A non-matching request seen before a match is removed once it is older than 30
                // seconds.
                if (request.key.isExpired()) {
                    iterator.remove();
                }
            }

            return false;
        }
    }


    /**
     * fetch room info and receive it in a callback
     */
    public static void fetchRoomInfo(final RoomKey key, final ValueConsumer<RoomMember> callback) {
        if (instance != null) {
            RoomMember cacheValue = instance.roomCache.get(key.getRoomId());

            // On a miss the request is queued before the socket send is started, so its callback
            // is already waiting when the answer arrives. A hit calls back at once on the caller's
            // thread.
            if (cacheValue == null) {
                synchronized (instance.pendingRequests) {
                    instance.pendingRequests.add(new PendingRequest(key, callback));
                }
                SocketManager.getInstanceAsync(socketManager -> {
                    socketManager.send(SocketMessageBuilder.buildUserInfo(key.getRoomId()));
                });
            } else {
                callback.accept(cacheValue);
            }
        }

    }

    /**
     * add a receiver for room info with key
     */
    public static void enqueueRequest(RoomKey key, ValueConsumer<RoomMember> callback) {
        // Unlike fetchRoomInfo, this skips the cache and always sends a new request.
        if (instance == null) {
            return;
        }
        synchronized (instance.pendingRequests) {
            instance.pendingRequests.add(new PendingRequest(key, callback));
        }
        SocketManager.getInstanceAsync(socketManager -> {
            socketManager.send(SocketMessageBuilder.buildUserInfo(key.getRoomId()));
        });
    }

    /**
     * Replaces any earlier instance, losing its cache and waiting requests.
     */
    public static void init() {
        instance = new RoomInfoPool();
        instance.pendingRequests = new ArrayList<>();
    }
}
