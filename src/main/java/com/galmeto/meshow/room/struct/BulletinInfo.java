/*
 * Data holder for one bulletin; all fields are public and filled from outside, with no checks.
 */
package com.galmeto.meshow.room.struct;

/**
 * 消息中心的一条公告
 */
public class BulletinInfo {
    public long id;
    public String title;
    public String content;
    public String url;
    public String imageUrl;
    public long time;
    /** 1 未读，0 已读 **/
    public int unread;
}
