package com.galmeto.kkcommon.sns.socket;

public abstract class MessageThread extends Thread {

    protected String tag = "MessageThread";
    private volatile boolean shutdown;

    protected MessageThread() {
    }

    protected void onStart() {
    }

    /**
     * Runs handleMessage directly on the calling thread. Nothing is queued. After shutdown() every
     * task is dropped.
     */
    protected void submit(String task) {
        if (shutdown)
            return;
        handleMessage(task);
    }

    public void shutdown() {
        shutdown = true;
    }

    protected abstract void handleMessage(String str);
}
