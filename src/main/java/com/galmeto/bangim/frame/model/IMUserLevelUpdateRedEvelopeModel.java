/*
 * Data model for a level-update red-envelope push. CustomMessage fills it from a custom message
 * payload, and toJson writes it back out through GsonUtil.
 */
package com.galmeto.bangim.frame.model;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.util.GsonUtil;

@Keep
public class IMUserLevelUpdateRedEvelopeModel {
    /**
     * Defaults to the exact pushMsgType value CustomMessage matches for its type 9, so instances
     * built here carry that tag. Payloads parsed there already contain it, since that key selected
     * this class.
     */
    private String pushMsgType = "UserLevelUpdateRedEvelope";
    private long userLevelHistId;
    private int userLevel;
    private long userId;
    private String nickname;
    private String roomId;
    private String content;
    private int userCount;
    private long totalShowMoney;
    private long showMoney;

    /**
     * Assigns all nine values as given, with no checks, and leaves pushMsgType at its default.
     */
    public IMUserLevelUpdateRedEvelopeModel(long userLevelHistId, int userLevel, long userId, String nickname, String roomId, String content, int userCount, long totalShowMoney, long showMoney) {
        this.userLevelHistId = userLevelHistId;
        this.userLevel = userLevel;
        this.userId = userId;
        this.nickname = nickname;
        this.roomId = roomId;
        this.content = content;
        this.userCount = userCount;
        this.totalShowMoney = totalShowMoney;
        this.showMoney = showMoney;
    }


    /**
     * Serializes this object through GsonUtil. The field names declared above are the keys any
     * reader must match.
     */
    public String toJson() {
        return GsonUtil.toJson(this);
    }


    public long getUserLevelHistId() {
        return userLevelHistId;
    }

    public void setUserLevelHistId(long userLevelHistId) {
        this.userLevelHistId = userLevelHistId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public long getTotalShowMoney() {
        return totalShowMoney;
    }

    public void setTotalShowMoney(long totalShowMoney) {
        this.totalShowMoney = totalShowMoney;
    }

    public long getShowMoney() {
        return showMoney;
    }

    public void setShowMoney(long showMoney) {
        this.showMoney = showMoney;
    }

    public String getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(String pushMsgType) {
        this.pushMsgType = pushMsgType;
    }

    @Override
    public String toString() {
        // Labelled dump of every field in declaration order. Null strings print as null through
        // string concatenation.
        return "pushMsgType : " + pushMsgType + " userLevelHistId : "
                + userLevelHistId + " userLevel : " + userLevel
                + " userId : " + userId + " nickname : " + nickname
                + " roomId : " + roomId + " content : " + content
                + " userCount : " + userCount + " totalShowMoney : "
                + totalShowMoney + " showMoney : " + showMoney;
    }
}
