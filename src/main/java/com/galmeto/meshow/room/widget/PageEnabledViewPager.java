/*
 * Gates ViewPager's touch handling with one flag, which only the two touch methods read, so a
 * change takes effect from the next touch event.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can be swiped only while paging is enabled; setCurrentItem works
 * either way.
 */
public class PageEnabledViewPager extends ViewPager {
    private boolean pageEnabled = true;

    public PageEnabledViewPager(Context context) {
        super(context);
    }

    public PageEnabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEnabled(boolean pageEnabled) {
        this.pageEnabled = pageEnabled;
    }

    public boolean isPageEnabled() {
        return pageEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is disabled, super is never called, so the pager neither takes touches from
        // its children nor starts a drag, and returning false from onTouchEvent declines the
        // gesture.
        return pageEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageEnabled && super.onTouchEvent(ev);
    }
}
