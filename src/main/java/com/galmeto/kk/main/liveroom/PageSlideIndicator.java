/*
 * Builds one text tab per page of the attached ViewPager in a horizontally scrolling row, and
 * paints a short bar at the bottom of the view under the current tab. While the pager scrolls,
 * onPageScrolled stores the position and offset, and onDraw slides the bar between the centers of
 * that tab and the next one. onPageSelected recolors the tabs and scrolls the row so the selected
 * tab sits in the middle. A tab click goes through setCurrentTab to the pager, and the pager's
 * page events come back here and are also passed on to an optional outside listener. Per-index
 * decorators can restyle tabs and draw extras beside the bar.
 */
package com.galmeto.kk.main.liveroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标题栏：每页一个标题（取自 PagerAdapter.getPageTitle），当前页标题下画一条横线，
 * 随滑动移动；点击标题切换页面。
 */
public class PageSlideIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Receives the tapped tab's index before the pager is asked to switch to it.
     */
    public interface TabClickListener {
        void onTabClick(int index);
    }

    /**
     * onDraw gets the centers of the previous, current and next tabs (previous clamped to index 0,
     * next equal to current on the last tab) and half the view height; decorateTab runs when tabs
     * are built and again after each recoloring, so it can override the color just set.
     */
    public interface TabDecorator {
        void onDraw(Canvas canvas, Paint mPaint, float lastX, float centerX, float nextX, float centerY);

        void decorateTab(View tabTextView, int i);
    }

    private final LinearLayout tabsLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keyed by tab index; a second decorator for the same index replaces the first.
     */
    private final SparseArray<TabDecorator> decorators = new SparseArray<>();

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabClickListener tabClickListener;

    /**
     * currentTab is the left page of an ongoing swipe, and currentOffset (0 to 1) is how far the
     * swipe has moved toward the next page; together they place the bar.
     */
    private int currentTab;
    private float currentOffset;

    private int selectedTextColor = 0xFF333333;
    private int normalTextColor = 0xFF999999;
    /**
     * Bar size in pixels, fixed at construction: 3dp thick and 16dp wide, so at density 2 it is 6
     * by 32 pixels.
     */
    private final float lineHeight;
    private final float lineWidth;

    public PageSlideIndicator(Context context) {
        this(context, null);
    }

    public PageSlideIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageSlideIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // A scroll view skips its own onDraw by default; without this the bar would never be
        // painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 16 * density;
        paint.setColor(Color.parseColor("#FF5B73"));
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // tabsLayout is the scroll view's single child, and it grows with the number of tabs.
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setTabClickListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    /**
     * Takes effect the next time tabs are built or recolored, so set it before setViewPager to
     * style the tabs from the start.
     */
    public void setTabDecorator(int index, TabDecorator decorator) {
        decorators.put(index, decorator);
    }

    /** 清除标题与装饰，下次 setViewPager 时重建 */
    public void reset() {
        // The pager stays attached, so a later notifyDataSetChanged rebuilds the tabs without the
        // old decorators.
        decorators.clear();
        tabsLayout.removeAllViews();
        currentTab = 0;
        currentOffset = 0;
    }

    /**
     * pager must be non-null; the previous pager is detached first so only one pager drives the
     * tabs and bar.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every tab from the adapter; call it whenever the page count or titles change. With
     * no pager or adapter, the row is left empty and onDraw paints nothing.
     */
    public void notifyDataSetChanged() {
        tabsLayout.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setPadding(padding, 0, padding, 0);
            // The outside listener hears the click before the page switch is requested; the
            // highlight only moves once the pager reports the new page.
            tab.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(index);
                }
                setCurrentTab(index);
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            TabDecorator decorator = decorators.get(i);
            if (decorator != null) {
                decorator.decorateTab(tab, i);
            }
        }
        // Clamps the pager's item to the last tab; with zero pages, max(0, -1) gives 0.
        currentTab = Math.min(viewPager.getCurrentItem(), Math.max(0, adapter.getCount() - 1));
        updateTabStyles();
        invalidate();
    }

    public void setCurrentTab(int index) {
        // Indexes outside the built tabs, or a call with no pager, are ignored.
        if (viewPager != null && index >= 0 && index < tabsLayout.getChildCount()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Colors are applied first and decorators second, so a decorator's styling wins.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View child = tabsLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentTab ? selectedTextColor : normalTextColor);
            }
            TabDecorator decorator = decorators.get(i);
            if (decorator != null) {
                decorator.decorateTab(child, i);
            }
        }
    }

    private float tabCenter(int index) {
        View tab = tabsLayout.getChildAt(index);
        // Center in the row's coordinates, or 0 when there is no tab at that index.
        return tab == null ? 0 : (tab.getLeft() + tab.getRight()) / 2f;
    }

    private void scrollToTab(int index) {
        View tab = tabsLayout.getChildAt(index);
        if (tab != null) {
            // Centers the tab in the viewport: a tab at left 400 and width 100 in a 300-wide view
            // gives 400 - 100 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsLayout.getChildCount() == 0) {
            return;
        }
        float lastX = tabCenter(Math.max(0, currentTab - 1));
        float centerX = tabCenter(currentTab);
        float nextX = currentTab + 1 < tabsLayout.getChildCount() ? tabCenter(currentTab + 1) : centerX;
        // With tab centers 50, 150, 250, currentTab 1 and offset 0.25, x = 150 + 100 * 0.25 = 175;
        // on the last tab nextX equals centerX, so the bar stays put.
        float x = centerX + (nextX - centerX) * currentOffset;
        float bottom = getHeight();
        canvas.drawRect(x - lineWidth / 2, bottom - lineHeight, x + lineWidth / 2, bottom, paint);
        // Only the current tab's decorator draws, and it shares the bar's paint, so any change it
        // makes to paint carries into the next bar.
        TabDecorator decorator = decorators.get(currentTab);
        if (decorator != null) {
            decorator.onDraw(canvas, paint, lastX, centerX, nextX, getHeight() / 2f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe back from page 2 to page 1, position is 1 and the offset falls from 1
        // toward 0, so the bar moves smoothly in either direction.
        currentTab = position;
        currentOffset = positionOffset;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentOffset = 0;
        // Tab colors change only on selection, not while dragging.
        updateTabStyles();
        scrollToTab(position);
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
