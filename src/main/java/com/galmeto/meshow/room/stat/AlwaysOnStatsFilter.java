/*
 * Answers the statistics idle check with true on every call.
 */
package com.galmeto.meshow.room.stat;

import com.galmeto.statistics.StatIdleChecker;

public class AlwaysOnStatsFilter implements StatIdleChecker {

    @Override
    public  boolean isIdle() {
        return true;
    }
}
