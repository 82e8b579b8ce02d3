/*
 * Plain record of three public fields, with no methods or validation.
 */
package com.galmeto.meshow.room.struct;

/**
 * user_guide表的一行：房间(用户)id、最近进入时间和状态(进入次数)
 */
public class GuideRecord {
    public long userId;
    public long startTime;
    public int status;
}
