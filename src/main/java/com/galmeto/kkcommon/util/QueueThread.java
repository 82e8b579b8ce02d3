package com.galmeto.kkcommon.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A worker thread that takes queued messages one at a time and hands each to process. dispatch
 * queues a message; the thread sleeps while the queue is empty until wakeUp.
 */
public abstract class QueueThread extends Thread {
    private static final String TAG = "QueueThread";

    protected final List<Object> messageList = Collections.synchronizedList(new ArrayList<>());
    protected volatile boolean running;

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    /**
     * Handles one message on this thread.
     */
    public abstract void process(Object message) throws Exception;

    /**
     * Queues message and wakes the thread.
     */
    public void dispatch(Object message) {
        messageList.add(message);
        wakeUp();
    }

    public synchronized void wakeUp() {
        notifyAll();
    }

    /**
     * Sleeps until a message arrives or the thread is told to quit.
     */
    protected synchronized void waitForMessage() {
        while (running && messageList.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            waitForMessage();
            if (!running || messageList.isEmpty()) {
                continue;
            }
            Object message = messageList.remove(0);
            try {
                process(message);
            } catch (Exception e) {
                Logger.error(TAG, "process failed: " + e);
            }
        }
    }

    /**
     * Stops the thread after the message in hand; queued ones are dropped.
     */
    public void quit() {
        running = false;
        messageList.clear();
        wakeUp();
        interrupt();
    }
}
