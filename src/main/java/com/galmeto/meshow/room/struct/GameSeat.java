/*
 * Mutable seat slot for team games. A seat counts as empty while userId is 0, and as the actor's
 * seat when seatId is 0. sitDown copies a player into the slot only when the seat ids match, and
 * leave clears the occupant. Equality and hashing use userId and seatId together.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

/**
 * buk 和 kwjx 共用的座位接口 seatId 字段 两边意义不一样
 */

@Keep
public class GameSeat{
    public long userId;
    public String nickName;
    public int gender;
    public String portrait;
    public int diceNum;
    public int seatId;
    public long actorId;
    //for kwjx 用户首次加队伍无眩光
    public boolean isFirst;


    public boolean isEmpty() {
        return userId == 0;
    }

    public void sitDown(GameSeat seat){
        // Ignores null or a seat with a different seatId, so a player is never copied into the
        // wrong slot. diceNum, actorId and isFirst are left unchanged.
        if(seat == null || seatId != seat.seatId)return;
        this.userId = seat.userId;
        this.gender = seat.gender;
        this.nickName= seat.nickName;
        this.portrait = seat.portrait;
    }

    public boolean isActor(){
        return seatId == 0;
    }

    public void leave(){
        // Resetting userId to 0 makes isEmpty return true. gender, diceNum, actorId and isFirst
        // keep their old values.
        userId = 0;
        nickName = "";
        portrait = "";
    }

    @Override
    public String toString() {
        return "GameSeat{" +
                "userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", portrait='" + portrait + '\'' +
                ", diceNum=" + diceNum +
                ", seatId=" + seatId +
                ", actorId=" + actorId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameSeat gameSeat = (GameSeat) o;
        // Two seats match when both userId and seatId match. For example, seat 3 with userId 0
        // equals any other empty copy of seat 3.
        return userId == gameSeat.userId &&
                seatId == gameSeat.seatId;
    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + seatId;
        return result;
    }
}
