package com.galmeto.kkcommon.util;

/**
 * A worker thread for unzip jobs: queued jobs (see {@link #dispatch(Object)}) are handed to
 * handleTask one at a time, in order.
 */
public abstract class UnzipWorker extends QueueThread {

    public abstract void handleTask(Object task) throws Exception;

    @Override
    public void process(Object message) throws Exception {
        handleTask(message);
    }
}
