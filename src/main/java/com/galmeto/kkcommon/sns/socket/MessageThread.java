package com.galmeto.kkcommon.sns.socket;

public abstract class MessageThread extends Thread {

    protected String tag = "MessageThread";

    protected MessageThread() {
    }

    protected void onStart() {
    }

    /**
     * Runs handleMessage directly on the calling thread. Nothing is queued.
     */
    protected void submit(String task) {
        handleMessage(task);
    }

    protected abstract void handleMessage(String str);
}
