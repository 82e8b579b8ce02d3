/*
 * Process-wide singleton that runs Runnables on one shared thread pool. The instance comes from a
 * holder class, which the JVM initializes only once.
 */
package com.galmeto.kkcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        // The holder class is initialized on first use; later calls return the cached field.
        if (instance == null)
            instance = InstanceHolder.instance;
        return instance;
    }

    static class InstanceHolder {
        static TaskExecutor instance = new TaskExecutor();
    }

    private ExecutorService executor;

    private TaskExecutor() {
        int cpuNum = Runtime.getRuntime().availableProcessors();
        // With an unbounded queue, ThreadPoolExecutor adds threads only up to the core size (CPU
        // count + 1, e.g. 5 on 4 cores), and further tasks wait in the queue.
        executor = new ThreadPoolExecutor(cpuNum + 1, cpuNum * 2 + 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
