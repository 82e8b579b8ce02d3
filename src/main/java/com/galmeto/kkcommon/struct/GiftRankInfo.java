package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class GiftRankInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int actorLevel;
    public int giftCount;
    public int giftId;
    public String giftName;
    public String giftPic;
    public int giftWorth;
    public int liveType;
    public String nickname;
    public int onlineCount;
    public String posterPath1280;
    public String posterPath256;
    public String posterPath400;
    public long roomId;
    public int roomSource;
    public int screenType;
    public long userId;
}
