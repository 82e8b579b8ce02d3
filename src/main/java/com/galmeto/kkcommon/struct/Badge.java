package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class Badge implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String nickname;
    public String portrait;
    public int gender;
    public int actorLevel;
    public long giftId;
    public long pkTotal;
    public int gameDan;
    public int winningStreakAmount;
    public ArrayList<UserItem> fansList;
    public int total;
}
