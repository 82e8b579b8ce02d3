/*
 * Public-field holder for one message and its sender. It has no methods, so unread and every other
 * field keep whatever the filler wrote.
 */
package com.galmeto.meshow.room.struct;

/**
 * 消息中心的一条评论或动态消息，带发送者的信息
 */
public class NewsUserInfo {
    public long id;
    public long time;
    public long startTime;
    public String title;
    public String nickname;
    public String info;
    public String note;
    public String avatarUrl;
    public int gender;
    public long roomId;
    public long anchorId;
    /** 1 未读，0 已读 **/
    public int unread;
}
