/*
 * Holds one statistics event and serializes it as a pipe-separated line that ends with ';'. The
 * line mixes the record's fields with the app key, channel id and version code read from the
 * StatManager singleton on each toString call.
 */
package com.galmeto.statistics;

import android.text.TextUtils;

/**
 * 统计记录
 */
public class StatisticsRecord {
    /**
     * Every field starts null or zero until a setter runs, and toString writes null strings as
     * empty.
     */
    private String page;
    private String action;
    private String deviceId;
    private int isActive;
    private long userId;
    private String issueTime;
    private String remark;
    private String workId;
    private String roomId;
    private int versionCode;
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one becomes "".
     */
    private String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    @Override
    public String toString() {
        // Writes 13 fields: userId, app key, deviceId, isActive, page, action, remark, issueTime,
        // channel id, workId, roomId, StatManager's version code and this record's versionCode.
        // For example, with userId 7 and every string unset, the line starts "7|" + appKey +
        // "||0|||||". The field order differs from the rows built in
        // StatisticsDatabase.queryRecords.
        return userId + "|" +
                StatManager.getInstance().getAppKey() + "|" +
                nullToEmpty(deviceId) + "|" +
                isActive + "|" +
                nullToEmpty(page) + "|" +
                nullToEmpty(action) + "|" +
                nullToEmpty(remark) + "|" +
                nullToEmpty(issueTime) + "|" +
                StatManager.getInstance().getChannelId() + "|" +
                nullToEmpty(workId) + "|" +
                nullToEmpty(roomId) + "|" +
                StatManager.getInstance().getVersionCode() + "|" +
                versionCode +
                ";";
    }

}
