package com.galmeto.kk.main.liveroom.section;

import android.support.v4.view.ViewPager;

/**
 * 直播间 ViewPager 页面切换监听接口
 */
public interface LiveRoomPageChangeListener extends ViewPager.OnPageChangeListener {
}
