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

    // The stage message (PkStageParser) also fills these: they have no other holder here.
    public int     pkType;
    public long    musicId;
    public int     readyStageDuration;
    public MessageRecord sourceTeamInfo;
    public MessageRecord targetTeamInfo;

    /**
     * status as PkInfoParser sets it from pkVersion: 1 two-side PK, 2 two sides with a centre
     * player, 0 anything else.
     */
    public int getPkMode() {
        return status;
    }

    /** leftTeamInfo */
    public Badge getLeftUser() {
        return headBadge;
    }

    /** rightTeamInfo */
    public Badge getRightUser() {
        return footBadge;
    }

    /** compereInfo */
    public Badge getCenterUser() {
        return vipBadge;
    }

    /** landlordInfo */
    public Badge getLandlordUser() {
        return rankBadge;
    }

    /** peasantTopInfo */
    public Badge getTopFarmerUser() {
        return fansBadge;
    }

    /** peasantBottomInfo */
    public Badge getBottomFarmerUser() {
        return levelBadge;
    }
}
