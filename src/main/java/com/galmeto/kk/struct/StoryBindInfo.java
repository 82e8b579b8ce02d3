/*
 * Links an actor id to room details: room source, cover, live flag and screen direction.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class StoryBindInfo {
    public long actorId;
    public int roomSource;
    public String poster;        // 封面地址
    public int isLive;           // 0-关播 1-开播
    public int screenType;       // 直播间屏幕方向
}
