/*
 * Holds inbound JSON messages back while callers keep the cache open, then replays them in order.
 * startCache and endCache keep a reference count. While it is positive, or queued messages remain,
 * cacheMessage stores every message whose id is not in either bypass list, putting priorityIds
 * first. When the count reaches zero, flushCache replays the queue to messageInThread on a
 * TaskExecutor task. release empties the queue, zeroes the count and detaches the thread.
 */
package com.galmeto.kkcommon.sns.socket;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 消息缓存及处理.
 */
public class SocketMessageCache {

    //不会被缓存的消息号
    static int[] bypassIds = {
            10010250,
            10010210,
            10010204,
            10010441,
            20020130,
            30000003,
            20020133,
            20020104,
    };
    /**
     * Can be replaced at runtime; starts empty from the static block, and cacheMessage tolerates
     * null.
     */
    public static int[] dynamicBypassIds;

    //缓存时插到队列最前面的消息号
    static int[] priorityIds = {
            10010816,
    };

    /**
     * While null, cacheMessage caches nothing and flushCache discards the queue.
     */
    static MessageInThread messageInThread;

    public static void setMessageInThread(MessageInThread thread) {
        messageInThread = thread;
    }

    /**
     * Number of open startCache calls, reset to 0 whenever a decrement reaches zero or below.
     */
    static AtomicInteger refCount = new AtomicInteger(0);

    static {
        dynamicBypassIds = new int[0];
    }

    public static void startCache() {
        int count = refCount.incrementAndGet();
        Logger.debug("SocketMessageCache", "cache start " + count + " ");
    }

    /**
     * Two starts and one end leave 1 and no flush; the second end reaches 0 and flushes; an extra
     * end gives -1, flushes again and is clamped to 0.
     */
    public static void endCache() {
        int count = refCount.decrementAndGet();
        Logger.debug("SocketMessageCache", "cache end " + count + " ");
        if (count <= 0) {
            flushCache();
            refCount.set(0);
        }
    }

    /**
     * Same as endCache; the reason only goes to the log.
     */
    public static void endCacheOnDestroy(String reason) {
        int count = refCount.decrementAndGet();
        Logger.debug("SocketMessageCache", "cache end by destroy" + count + " " + reason);
        if (count <= 0) {
            flushCache();
            refCount.set(0);
        }
    }

    /**
     * Changed under the SocketMessageCache.class lock in cacheMessage, flushCache and release.
     */
    static ArrayList<JSONObject> cachedMessages = new ArrayList<>();

    /**
     * The whole replay holds the class lock, so cacheMessage calls from other threads wait until
     * the queue is drained.
     */
    private static void flushCache() {
        if (messageInThread == null) {
            cachedMessages.clear();
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            synchronized (SocketMessageCache.class) {
                for (Iterator<JSONObject> iterator = cachedMessages.iterator(); iterator.hasNext(); ) {
                    JSONObject jsonObject = iterator.next();
                    if (messageInThread == null) {
                        break;
                    }
                    messageInThread.dispatch(jsonObject);
                    iterator.remove();
                    try {
                        // Replays are spaced 20 ms apart; 50 queued messages take about one
                        // second.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stays true after the count hits 0 until the queue is drained, so newer messages stay behind
     * the replayed ones.
     */
    public static boolean hasPendingWork() {
        return refCount.get() > 0 || cachedMessages.size() > 0;
    }

    /**
     * 缓存或处理消息
     *
     * @return true表示本流程处理了消息，false表示没有处理
     */
    public static boolean cacheMessage(long method, JSONObject jsonObject) {
        if (messageInThread == null) {
            return false;
        }
        // A bypassed id returns false so the caller handles the message itself.
        for (int i = 0; i < bypassIds.length; i++) {
            if (method == bypassIds[i]) {
                return false;
            }
        }
        if (dynamicBypassIds != null) {
            for (int i = 0; i < dynamicBypassIds.length; i++) {
                if (method == dynamicBypassIds[i]) {
                    return false;
                }
            }
        }
        synchronized (SocketMessageCache.class) {
            if (!hasPendingWork()) {
                //本房间不存在缓存待处理 交给外层处理
                return false;
            } else {
                //保存消息等待处理
                Logger.debug("SocketMessageCache", "socket cache message add to cache " + method);
                // Priority messages go to index 0, so two of them end up newest first.
                for (int i = 0; i < priorityIds.length; i++) {
                    if (method == priorityIds[i]) {
                        cachedMessages.add(0, jsonObject);
                        //插队消息到序列前面
                        return true;
                    }
                }
                cachedMessages.add(jsonObject);
                return true;
            }
        }
    }

    public static void release() {
        Logger.debug("SocketMessageCache", "socket cache release" + cachedMessages.size());
        synchronized (SocketMessageCache.class) {
            cachedMessages.clear();
        }
        refCount.set(0);
        messageInThread = null;
    }

}
