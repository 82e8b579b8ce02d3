/*
 * Hosts the home screen's fragment pages while hiding the tab strip that FragmentTabHost brings
 * along. Callers switch pages by tag, and NavigationTabBar draws the visible tabs.
 */
package com.galmeto.kk.tab;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;

/**
 * 主页的 Fragment 容器。切换由 NavigationTabBar 完成，自带的 TabWidget 不显示。
 */
public class KKFragmentTabHost extends FragmentTabHost {

    public KKFragmentTabHost(Context context) {
        super(context);
    }

    public KKFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        // The strip is looked up only after super.setup, and the null check leaves a layout
        // without that id untouched.
        View tabs = findViewById(android.R.id.tabs);
        if (tabs != null) {
            tabs.setVisibility(View.GONE);
        }
    }
}
