/*
 * Two lists of room games: the main game list and a separate mini-game list.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.struct.RoomGameInfo;

import java.util.List;

@Keep
public class RoomGameInfoList {
    public List<RoomGameInfo> gameList;
    //用于不在队列里面，但主动点击的游戏
    public List<RoomGameInfo> miniGameList;
}
