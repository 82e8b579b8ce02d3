package com.galmeto.kkcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue of background tasks run one after another on a single thread.
 */
public class AsyncUtil {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A task of the queue.
     */
    public abstract static class AsyncTask2 implements Runnable {
    }

    public void execute(AsyncTask2 task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * Runs the tasks queued so far and accepts no more.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
