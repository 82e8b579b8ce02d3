/*
 * Shared state for one room game: game id, state, quiz round, total and remaining time, channel
 * and actor ids, team and quit counts, an address prefix and the two team seat lists.
 * KnowledgeInfo extends it without adding anything.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CommonGameInfo {
    public int gameId;
    public int gameState;
    public int quizHistId;
    //for 两阶段持续时间
    public int timeTotle;
    public int timeRemain;

    // buk房间id
    public long channelId;
    public long actorId;
    //当前人数
    public int teamTotal;
    public int quitTotal;
    public int quitTime;
    //for 前置地址
    public String prefix;
    //for PK模式下的两边队伍情况
    public List<GameSeat> team;
    public List<GameSeat> teamVs;

    /**
     * Prints only a subset of the fields: channelId, teamTotal, the quit fields and prefix are
     * left out.
     */
    @Override
    public String toString() {
        return "CommonGameInfo{" +
                "actorId=" + actorId +
                ", gameId=" + gameId +
                ", gameState=" + gameState +
                ", timeRemain=" + timeRemain +
                ", timeTotle=" + timeTotle +
                ", quizHistId=" + quizHistId +
                ", team=" + team +
                ", teamVs=" + teamVs +
                '}';
    }

}
