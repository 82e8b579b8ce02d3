/*
 * Public-field holder for one ranked user. Medals are private behind a getter and setter, and that
 * list starts null.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkbasiclib.struct.UserMedal;

import java.util.ArrayList;

/**
 * 房间榜单中的一个用户：id、昵称、头像、等级(主播等级或财富等级)、贡献值和勋章
 */
public class RoomUserItem {
    public long userId;
    public String nickname;
    public String portrait;
    public int level;
    public long total;
    /**
     * Starts at 1 rather than 0 unless something sets it.
     */
    public int gender = 1;
    private ArrayList<UserMedal> userMedals;

    public ArrayList<UserMedal> getUserMedals() {
        return userMedals;
    }

    public void setUserMedals(ArrayList<UserMedal> userMedals) {
        this.userMedals = userMedals;
    }
}
