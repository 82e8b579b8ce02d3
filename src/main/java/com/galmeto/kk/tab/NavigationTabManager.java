/*
 * Links the bottom NavigationTabBar to the KKFragmentTabHost pages. The bar shows three tabs
 * (live, news, me), but only live and me are real fragment pages. Tapping news opens a separate
 * screen and leaves the current page in place. Every page change goes through switchTab, which
 * falls back to live and then syncs the bar's highlight. saveTabState and restoreTabState keep the
 * chosen page across a pause, and destroy detaches both listeners.
 */
package com.galmeto.kk.tab;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.galmeto.kk.R;
import com.galmeto.kk.main.homeFrag.HomeFragment;
import com.galmeto.kk.main.profile.MeFragment;
import com.galmeto.kk.news.NewsFragment;
import com.galmeto.meshow.AppSettings;

import java.util.Arrays;
import java.util.List;

/**
 * 主页 tab 管理：把 NavigationTabBar 的点击转成 KKFragmentTabHost 的页面切换。
 * "live" 与 "me" 是 Fragment 页面，"news" 打开消息页；tab 序号按 TAB_ORDER 计算。
 */
public class NavigationTabManager implements NavigationTab.TabListener {

    /**
     * Gives each tag's index for getCurrentIndex, so "live" is 0 and "me" is 4, whatever order the
     * bar shows.
     */
    private static final List<String> TAB_ORDER = Arrays.asList("live", "dis", "news", "follow", "me", "videochat");

    private FragmentActivity activity;
    private KKFragmentTabHost tabHost;
    private NavigationTabBar tabBar;
    private View line;
    private String savedTabTag;

    public NavigationTabManager(FragmentActivity activity, KKFragmentTabHost tabHost, NavigationTabBar tabBar,
                                View line, String defaultTab) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.tabBar = tabBar;
        this.line = line;

        // The container gets a freshly generated view id, so it cannot collide with an id in the
        // activity layout.
        tabHost.setup(activity, activity.getSupportFragmentManager(), View.generateViewId());
        tabHost.addTab(tabHost.newTabSpec("live").setIndicator("live"), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("me").setIndicator("me"), MeFragment.class, null);

        // Icon ids of 0 mean the bar tabs get no icon resources from here.
        tabBar.addTab("live", R.string.kk_app_name, 0, 0);
        tabBar.addTab("news", R.string.kk_im_msg, 0, 0);
        tabBar.addTab("me", R.string.kk_news_mine, 0, 0);
        tabBar.setTabListener(this);

        // An unknown or null default is mapped to live inside switchTab.
        switchTab(defaultTab);
    }

    private boolean hasPage(String tag) {
        return "live".equals(tag) || "me".equals(tag);
    }

    @Override
    public void onTabClick(NavigationTab v, String tag) {
        if ("news".equals(tag)) {
            // The host page stays as it was, and the bar is re-checked so the highlight returns
            // from news to the page actually shown.
            activity.startActivity(new Intent(activity, NewsFragment.class));
            tabBar.check(getCurrentTabTag());
        } else {
            switchTab(tag);
        }
    }

    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        tabHost.setOnTabChangedListener(listener);
    }

    public void switchTab(String tag) {
        // Only tags that have a fragment page can become current; for example, "news" or "dis"
        // becomes "live".
        if (!hasPage(tag)) {
            tag = "live";
        }
        // The host is only told to change when the page differs, and the bar is synced either way.
        if (!tag.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(tag);
        }
        tabBar.check(tag);
        if (line != null) {
            line.setVisibility(View.VISIBLE);
        }
    }

    public String getCurrentTabTag() {
        String tag = tabHost.getCurrentTabTag();
        // Falls back to live when the host reports no current tag.
        return tag == null ? "live" : tag;
    }

    public int getCurrentIndex() {
        // Returns -1 only when the current tag is not in TAB_ORDER, which the two registered pages
        // never are.
        return TAB_ORDER.indexOf(getCurrentTabTag());
    }

    public void setTabFlag(String tag, int count) {
        // Does nothing when the bar has no tab with that tag.
        NavigationTab tab = tabBar.getTab(tag);
        if (tab != null) {
            tab.setFlag(count);
        }
    }

    public void updateTabTip(String tag, int tip) {
        setTabFlag(tag, tip);
    }

    /** 充值标记显示在 "me" tab 上 */
    public void setRechargeFlag(int flag) {
        setTabFlag("me", flag);
    }

    public void saveTabState() {
        savedTabTag = getCurrentTabTag();
    }

    public void restoreTabState() {
        // A saved tag is used once and then cleared; without one, only the bar's highlight is
        // resynced.
        if (savedTabTag != null) {
            switchTab(savedTabTag);
            savedTabTag = null;
        } else {
            tabBar.check(getCurrentTabTag());
        }
    }

    public void refresh() {
        setTabFlag("news", AppSettings.getInstance().getNewsUnreadCount());
    }

    public void destroy() {
        // Both listeners are removed so later clicks and page changes no longer reach this
        // manager.
        tabBar.setTabListener(null);
        tabHost.setOnTabChangedListener(null);
        activity = null;
    }
}
