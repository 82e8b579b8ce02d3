/*
 * Bottom navigation row that lays out NavigationTab views side by side and keeps them in the order
 * they were added. It is the listener of every tab it creates and passes each click on to one
 * outer TabListener. Selection is only changed through check, so a click alone does not move the
 * highlight.
 */
package com.galmeto.kk.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 主页底部的导航栏，横向排列 NavigationTab，一次只有一个处于选中状态。
 */
public class NavigationTabBar extends LinearLayout implements NavigationTab.TabListener {

    private final ArrayList<NavigationTab> tabs = new ArrayList<NavigationTab>();

    private NavigationTab.TabListener tabListener;

    public NavigationTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public NavigationTab addTab(String tag, int textId, int checkedIconId, int uncheckedIconId) {
        NavigationTab tab = new NavigationTab(getContext());
        tab.setTabTag(tag);
        tab.setText(textId);
        tab.setCheckedIconId(checkedIconId);
        tab.setUnCheckedIconId(uncheckedIconId);
        tab.setChecked(false, false);
        tab.setOnNavigationCheckedListener(this);
        // Zero width with weight 1 gives every tab an equal share: three tabs get a third of the
        // bar each.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(tab, params);
        tabs.add(tab);
        return tab;
    }

    /**
     * Returns the first tab whose tag matches, or null when none does.
     */
    public NavigationTab getTab(String tag) {
        for (NavigationTab tab : tabs) {
            if (tab.getTagTag().equals(tag)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * This is the bar's own list, not a copy, so changing it changes what getTab and check see.
     */
    public ArrayList<NavigationTab> getTabs() {
        return tabs;
    }

    /** 选中 tag 对应的 tab，其余取消选中 */
    public void check(String tag) {
        // Every tab is set, so a tag no tab has leaves all of them unchecked.
        for (NavigationTab tab : tabs) {
            tab.setChecked(tab.getTagTag().equals(tag), false);
        }
    }

    public void setTabListener(NavigationTab.TabListener listener) {
        tabListener = listener;
    }

    @Override
    public void onTabClick(NavigationTab v, String tag) {
        // Clicks are dropped while no listener is set, for example after
        // NavigationTabManager.destroy.
        if (tabListener != null) {
            tabListener.onTabClick(v, tag);
        }
    }
}
