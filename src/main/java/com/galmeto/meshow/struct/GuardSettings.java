/*
 * Mutable record for a room id and a user's nickname, avatar and level, plus a GuardInfo object
 * and a separate integer guard level. Each field has a getter and setter that do no checks.
 * guardInfo and guardLevel are stored independently, so setting one leaves the other unchanged.
 */
package com.galmeto.meshow.struct;

public class GuardSettings {
    private long roomId;
    private String nickname;
    private String avatar;
    private int level;
    private GuardInfo guardInfo;
    private int guardLevel;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public GuardInfo getGuardInfo() {
        return guardInfo;
    }

    public void setGuardInfo(GuardInfo guardInfo) {
        this.guardInfo = guardInfo;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }
}
