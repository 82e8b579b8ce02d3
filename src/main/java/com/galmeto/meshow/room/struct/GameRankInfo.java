/*
 * Per-player rank row with seat, user, owner and score fields. It sorts by seat number.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public class GameRankInfo implements Comparable<GameRankInfo> {
    public int gender;
    public int gainKScore;
    public String portrait;
    public int seatId;
    public long userId;
    public int draw;
    public String nickName;
    public int gainOwnerScore;
    public long ownerId;
    public long kScore;
    public int gameScore;
    public int isOwner;

    /**
     * Orders rows by seatId ascending only, so two rows with the same seat compare equal.
     * Integer.compare avoids the overflow that subtraction could cause.
     */
    @Override
    public int compareTo(@NonNull GameRankInfo o) {
        return Integer.compare(seatId, o.seatId);
    }
}
