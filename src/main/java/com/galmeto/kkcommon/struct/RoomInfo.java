package com.galmeto.kkcommon.struct;

/**
 * Plain holder: numeric fields default to 0 and every badge to null until assigned.
 */
public class RoomInfo {
    public long     roomId;
    public long     ownerId;
    public String   title;
    public int      status;
    public int      type;
    public int      flag;

    public long    createTime;
    public long    updateTime;
    public long    startTime;
    public long    endTime;

    public long    viewers;
    public long    likes;

    public Badge   levelBadge;
    public Badge   fansBadge;
    public Badge   headBadge;
    public Badge   footBadge;
    public Badge   vipBadge;
    public Badge   rankBadge;
}
