/*
 * Data model for a user level-update push. CustomMessage fills it from a custom message payload,
 * and toJson writes it back out through GsonUtil.
 */
package com.galmeto.bangim.frame.model;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.util.GsonUtil;

@Keep
public class IMUserUpdateModel {
    /**
     * Defaults to the exact pushMsgType value CustomMessage matches for its type 8, so instances
     * built here carry that tag. Payloads parsed there already contain it.
     */
    private String pushMsgType = "UserLevelUpdate";
    private long userLevelHistId;
    private int userLevel;
    private long registerTime;
    private int followsCount;
    private int guardCount;
    private int medalCount;
    private String content;

    /**
     * Assigns all seven values as given, with no checks, and leaves pushMsgType at its default.
     */
    public IMUserUpdateModel(long userLevelHistId, int userLevel, long registerTime, int followsCount, int guardCount, int medalCount, String content) {
        this.userLevelHistId = userLevelHistId;
        this.userLevel = userLevel;
        this.registerTime = registerTime;
        this.followsCount = followsCount;
        this.guardCount = guardCount;
        this.medalCount = medalCount;
        this.content = content;
    }


    /**
     * Serializes this object through GsonUtil, with the declared field names as keys.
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

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public int getGuardCount() {
        return guardCount;
    }

    public void setGuardCount(int guardCount) {
        this.guardCount = guardCount;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPushMsgType() {
        return pushMsgType;
    }

    public void setPushMsgType(String pushMsgType) {
        this.pushMsgType = pushMsgType;
    }

    @Override
    public String toString() {
        // Labelled dump of every field in declaration order, with a null content printed as null.
        return "pushMsgType : " + pushMsgType + " userLevelHistId : " + userLevelHistId
                + " userLevel : " + userLevel + " registerTime : "
                + registerTime + " followsCount : " + followsCount
                + " guardCount : " + guardCount + " medalCount : "
                + medalCount + " content : " + content;
    }
}
