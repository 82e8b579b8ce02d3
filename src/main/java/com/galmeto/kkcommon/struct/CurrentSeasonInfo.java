/*
 * Holds data for the current season: its id and name, the rank, titles, a path prefix, the gold
 * pool and the remaining time.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class CurrentSeasonInfo {

    /***
     * 是否是第一名
     */
    public boolean isTop;
    /***
     * 当前赛季ID
     */
    public long seasonId;
    /***
     * 赛季剩余时间，-1表示已结束
     */
    public long remainingTime;

    /***
     * 赛季名字
     */
    public String seasonName;

    /***
     * 排名
     */
    public int position;

    /***
     * 主标题
     */
    public String title;

    /***
     * 主标题海报
     */
    public String title_poster;

    /***
     * 副标题
     */
    public String subTitle;

    /***
     * 路径前缀
     */
    public String pathPrefix;


    /***
     * 当前赛季金额
     */
    public long goldPool;


    /**
     * Only exactly -1 counts as ended; 0 or any other negative value reports the season as still
     * running.
     */
    public boolean isSeasonEnd() {
        return remainingTime == -1;
    }

}
