package com.galmeto.statistics;

/**
 * Tells whether the app is idle enough for statistics to be uploaded.
 */
public interface StatIdleChecker {
    /**
     * Polled from timer threads; true lets pending records be uploaded now.
     */
    boolean isIdle();
}
