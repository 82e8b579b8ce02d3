/*
 * Game ranking payload: rank entries, total and remaining time, an over flag, the winning team id
 * and a path prefix.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class GameRankBox {
    public ArrayList<GameRankInfo> result;
    public int timeTotal;
    public int timeLeft;
    public int isOver;
    public long winTeam;
    public String pathPrefix;
}
