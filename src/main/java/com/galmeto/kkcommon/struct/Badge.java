package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One PK player: the team info of the pkInfo message (PkInfoParser) or one entry of the end
 * results (PkResultMessage, whose "total" goes to score).
 */
public class Badge implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String nickname;
    public String portrait;
    public int gender;
    public int actorLevel;
    public long giftId;
    /** "pkTotal", or "total" in the end results */
    public long score;
    /** "gameDan" */
    public int rankLevel;
    /** "winningStreakAmount" */
    public int streakWin;
    /** "fansList" */
    public ArrayList<UserItem> fans;

    public long getId() {
        return userId;
    }

    public long getOwnerId() {
        return userId;
    }

    public String getName() {
        return nickname;
    }

    /** The portrait path, shown after the pathPrefix that RoomInfo.title holds. */
    public String getSequence() {
        return portrait;
    }

    public long getAmount() {
        return score;
    }
}
