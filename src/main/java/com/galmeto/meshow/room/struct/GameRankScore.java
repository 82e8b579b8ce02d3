/*
 * Holds a score with its total, weekly and daily positions.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

@Keep
public class GameRankScore {
    public long score;
    public int totalPosition;
    public int weeklyPosition;
    public int dailyPosition;
}
