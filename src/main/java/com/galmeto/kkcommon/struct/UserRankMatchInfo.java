/*
 * One user's serializable ranking entry: nickname, portrait and path prefix, gender, current and
 * next game dan with their integral points, ranking, time and winning rate.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserRankMatchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String nickname;
    public String portrait;
    public String pathPrefix;
    public int gender;
    public int gameDan;
    public String gameDanName;
    public int nextLevelGameDan;
    public long integral;
    public long nextLevelIntegral;
    public int ranking;
    public int time;
    public int winningRate;
}
