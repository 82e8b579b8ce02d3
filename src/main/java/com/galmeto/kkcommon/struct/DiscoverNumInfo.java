/*
 * Holds two unread counts, one for news items and one for matches.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class DiscoverNumInfo {
    /***
     * 新闻资讯未读数
     */
    public int newsRemindCnt;
    /***
     * 赛事未读数
     */
    public int matchRemindCnt;
}
