/*
 * Keeps named lists of queued HttpTasks to reject duplicates, and starts each accepted task on an
 * executor. A cacheable task whose URL has a StringCache entry is answered at once through
 * handleResponse() instead of being queued. Priority tasks go to HttpExecutor's two-thread pool
 * and all others to the shared TaskExecutor; each task removes itself when run() ends. Every list
 * operation is synchronized on the queue.
 */
package com.galmeto.kkcommon.sns.httpnew;

import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class TaskQueue {
    private static final String tag = TaskQueue.class.getSimpleName();

    static volatile TaskQueue instance = null;

    HashMap<String, ArrayList<HttpTask<?>>> queues = new HashMap<>();

    private TaskQueue() {
    }

    /**
     * The "all" list is created before instance is published, so add() always finds it.
     */
    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    TaskQueue created = new TaskQueue();
                    created.queues.put("all", new ArrayList<>());
                    instance = created;
                }
            }
        }
        return instance;
    }

    private synchronized boolean enqueueAll(HttpTask<?> task) {
        return enqueue(task, "all");
    }

    private synchronized boolean enqueue(HttpTask<?> task, String queueName) {
        if (task == null) {
            return false;
        }
        if (task.isCacheable()) {
            String cacheResult = StringCache.INSTANCE.getCache(task.getUrl());
            if (cacheResult != null) {
                Logger.debug("netlog", "url=" + task.getUrl() + " getResult from cache");
                // The cached answer is parsed and dispatched on the caller's thread, and false
                // tells the caller that nothing was queued.
                task.handleResponse(cacheResult);
                return false;
            }
        }
        ArrayList<HttpTask<?>> queue = instance.queues.get(queueName);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(queueName, queue);
        }

        // Duplicates are found by equals(), that is by class and task id; a retrying task bypasses
        // this check and is not listed twice.
        if (queue.contains(task) && !task.needsRetry) {
            Logger.info("netlog", "the same task");
            return false;
        }

        if (!task.needsRetry) {
            queue.add(task);
        }

        if (task.isPriority()) {
            if (HttpExecutor.getInstance() != null) {
                HttpExecutor.getInstance().execute(task);
            }
        } else {
            if (ConfigHolder.getConfig() != null)
                ConfigHolder.getConfig().execute(task);
        }
        return true;
    }

    public synchronized void cancelAll() {
        Collection<ArrayList<HttpTask<?>>> values = queues.values();

        for (ArrayList<HttpTask<?>> queue : values) {
            for (HttpTask<?> task : queue) {
                task.cancel();
            }
            queue.clear();
        }
    }

    public synchronized void remove(HttpTask<?> task) {
        Collection<ArrayList<HttpTask<?>>> values = queues.values();

        for (ArrayList<HttpTask<?>> queue : values) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                HttpTask<?> t = queue.get(i);
                if (t.equals(task)) {
                    queue.remove(t);
                }
            }
        }
    }

    /**
     * Returns the cancel() result of the first task in the named queue, or false for a missing or
     * empty queue.
     */
    public synchronized boolean cancelFirstIn(String queueName) {

        ArrayList<HttpTask<?>> queue = queues.get(queueName);
        if (queue != null) {
            for (HttpTask<?> aQueue : queue) {
                return aQueue.cancel();
            }

            queue.clear();
        }

        return false;
    }

    public boolean add(HttpTask<?> task) {
        return this.enqueueAll(task);
    }

    public boolean addToQueue(HttpTask<?> task, String queueName) {
        return this.enqueue(task, queueName);
    }
}
