/*
 * Plain data holder with no logic; unset fields stay 0 or null.
 */
package com.galmeto.meshow.room.struct;

/**
 * 房间公告消息：节目所在房间的id、来源、屏幕类型和节目名，由整条消息解析而来
 */
public class RoomNoticeBean {
    public long roomId;
    public int roomSource;
    public int screenType;
    public String programName;
}
