/*
 * One entry of the room game config: display text, game id, open times, a time window, a room mode
 * and a hide flag, with two game-id constants.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.galmeto.compservice.matchgame.bean.OpenTimeInfo;

import java.util.ArrayList;

@Keep
public class RoomPKGameInfo {
    /**
     * 2v2 更多玩法配置接口返回
     * 111：三人对战
     * 112：最强骰子
     */
    public static final int TYPE_THREE_PK = 111;
    public static final int TYPE_DICE = 112;
    public String icon;
    public String title;
    public int gameId;
    /**
     * No default is given, so openTime stays null until set.
     */
    public ArrayList<OpenTimeInfo> openTime;
    public long startTime;
    public long endTime;
    public int roomMode;
    /**
     * desc : 据说注意力集中的人能在砍头游戏中战胜对手，不想丢失大飞机的，要赶在后面的鸟飞走了之前完成任务啊！
     * isHide : false
     */
    public String desc;
    public boolean isHide;
}
