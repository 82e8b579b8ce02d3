/*
 * Plain data holder with public fields only, and no logic or defaults beyond Java's.
 */
package com.galmeto.meshow.room.struct;

/**
 * 活动表情页的信息：表情数量、是否需要资格、标签名、副标题和说明
 */
public class ActivityEmoInfo {
    public int count;
    public boolean needAuth;
    public String tabName;
    public String subtitle;
    public String description;
}
