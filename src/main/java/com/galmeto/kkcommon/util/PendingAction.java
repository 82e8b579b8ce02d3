package com.galmeto.kkcommon.util;

/**
 * Work kept until a condition is met (a view created, a load finished), then run once.
 */
public interface PendingAction extends Runnable {

    void execute();

    @Override
    default void run() {
        execute();
    }
}
