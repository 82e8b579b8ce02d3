/*
 * Holds id, score and position twice: once for this room and once for the pre room.
 */
package com.galmeto.meshow.room.struct;

/**
 * 房间热度榜信息：本房间和前一名房间的id、热度值和名次
 */
public class HotRoomInfo {
    public long roomId;
    public long score;
    public int position;
    public long preRoomId;
    public long preScore;
    public int prePosition;
}
