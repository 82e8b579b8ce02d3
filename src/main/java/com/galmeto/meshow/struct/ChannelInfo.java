/*
 * Plain public-field record of one home-page channel, holding its title and icon.
 */
package com.galmeto.meshow.struct;

/**
 * 首页频道：频道id、名称和图标(网络图标地址或本地图标资源)
 */
public class ChannelInfo {
    public int channelId;
    public String title;
    public String iconUrl;
    public int iconRes;
}
