package com.galmeto.compservice.matchgame;

/**
 * 比赛模块对外服务，以 MatchGameService 的类名注册在 Router 上。没有注册时房间使用默认页面。
 */
public interface MatchGameService {

    /**
     * 比赛房间的页面（BaseRoomFragment）
     */
    Object createRoomFragment();
}
