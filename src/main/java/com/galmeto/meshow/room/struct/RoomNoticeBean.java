package com.galmeto.meshow.room.struct;

/**
 * 房间公告消息，由整条消息解析而来
 */
public class RoomNoticeBean {
}
