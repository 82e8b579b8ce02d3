/*
 * Shows one page per item in a ViewPager, with a dot indicator over its bottom centre, and turns
 * pages on a timer. One main-thread Runnable reposts itself every interval. restartTurning removes
 * any pending copy before posting, so at most one turn is queued, and it posts only after start()
 * and while the view is attached. Touches, detaching and re-attaching cancel or restart that
 * timer. Pages come from the BannerViewFactory, created and bound afresh whenever the ViewPager
 * asks for one; the adapter reads the items and factory fields directly, so with either unset the
 * banner has no pages.
 */
package com.galmeto.kkcommon.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.kkcommon.widget.banner.factory.BannerViewFactory;

import java.util.List;

/**
 * A paged banner with page dots that turns to the next page by itself. Set up with
 * setDelay(seconds), setViewFactory(factory), setItems(items), then start with start(); update()
 * rebinds the pages after the item list has changed. Page positions are the indices of the items.
 */
public class Banner extends FrameLayout {
    private final ViewPager viewPager;
    private final CustomIndicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();
    private BannerViewFactory factory;
    /**
     * Raw List kept by reference; the factory is handed each element as it is.
     */
    private List items;
    /**
     * Milliseconds between automatic turns; defaults to 5 seconds.
     */
    private long intervalMillis = 5000;
    /**
     * Set by start(); until then attaching the view never starts the timer.
     */
    private boolean started;
    /**
     * Optional outside listener; the internal listener moves the dots first and then forwards each
     * event to it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = pagerAdapter.getCount();
            if (count > 1) {
                // Wraps to the first page after the last, e.g. with 3 pages page 2 goes to (2 + 1)
                // % 3 = 0; with one page or none nothing turns.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts even when it did not turn, so pages added later through update() start
            // turning without another start().
            handler.postDelayed(this, intervalMillis);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new CustomIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A 6dp gap under the dots.
        indicatorParams.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(indicator, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPosition(position);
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
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Seconds each page stays before the banner turns to the next one.
     */
    public Banner setDelay(int seconds) {
        if (seconds > 0) {
            // Multiplying by a long keeps large second counts from overflowing an int, e.g. 3
            // becomes 3000; zero or negative values leave the interval unchanged.
            intervalMillis = seconds * 1000L;
        }
        return this;
    }

    public Banner setViewFactory(BannerViewFactory factory) {
        this.factory = factory;
        return this;
    }

    /**
     * The list is kept, not copied, so update() picks up later changes to it.
     */
    public Banner setItems(List items) {
        this.items = items;
        return this;
    }

    /**
     * Binds the pages and starts turning them.
     */
    public Banner start() {
        // Binds before the timer starts, so the first turn finds the pages in place.
        update();
        started = true;
        restartTurning();
        return this;
    }

    /**
     * Rebinds the pages and the dots from the item list.
     */
    public void update() {
        // The first call installs the adapter; later calls notify it, and because getItemPosition
        // returns POSITION_NONE every page is rebuilt.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        int count = pagerAdapter.getCount();
        indicator.setCount(count);
        // The dots are hidden when there is one page or none.
        indicator.setVisibility(count > 1 ? VISIBLE : GONE);
        // Re-syncs the dots with the page the ViewPager shows after the rebind.
        indicator.setCurrentPosition(viewPager.getCurrentItem());
    }

    private void restartTurning() {
        handler.removeCallbacks(turnPage);
        // Removing first keeps repeated calls from queueing several turns.
        if (started && isAttachedToWindow()) {
            handler.postDelayed(turnPage, intervalMillis);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No automatic turn while a finger is on the banner
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Cancels a pending turn on touch down; up or cancel restarts the timer with a full
            // interval.
            handler.removeCallbacks(turnPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restartTurning();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting Runnable so it does not keep running while the view is
        // detached.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // No pages when items or factory is missing, so instantiateItem never sees a null for
            // either.
            return (items == null || factory == null) ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = items.get(position);
            // A new view for every page request; createView and bindView run back to back with the
            // same item.
            View view = factory.createView(getContext(), item);
            factory.bindView(getContext(), item, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are made again on every change, so a changed item shows at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
