/*
 * Turns pages on a timer. start posts switchTask on a main-looper Handler, and each run advances
 * one page with animation and posts itself again after duration. This repeats until stop clears
 * started and removes the pending post. Touch, detach and attach only cancel or re-post that same
 * task and never change started, so turning resumes after a finger lifts or the view returns to a
 * window. A page listener added once at construction forwards every selected position to the
 * custom listener.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner pager: once started it turns to the next page every duration milliseconds while it
 * holds more than one real page (viewCount), and stops turning while a finger is on it. The
 * page listener hears the page shown after each change.
 */
public class CustomViewPager extends PageEnabledViewPager {
    public interface OnCustomPageChangeListener {
        void onPageChanged(CustomViewPager pager, int page);
    }

    private static final int DEFAULT_DURATION = 4000;

    /**
     * Uses the main looper, so switchTask always runs on the UI thread, where setCurrentItem has
     * to be called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration = DEFAULT_DURATION;
    private int viewCount;
    private boolean started;
    private boolean autoStartSwitch;
    private OnCustomPageChangeListener customPageChangeListener;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Checks the state again at run time. If stop ran, the page count is 1 or less, or the
            // adapter was removed, the task ends without re-posting. Turning then stays off until
            // start is called again.
            if (started && viewCount > 1 && getAdapter() != null) {
                // Advances by exactly one with no modulo, so the index only grows; looping past
                // the last real page is left to the adapter.
                setCurrentItem(getCurrentItem() + 1, true);
                // Re-posting this same runnable keeps the loop going; each run schedules at most
                // one successor.
                handler.postDelayed(this, duration);
            }
        }
    };

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Registered once per instance from both constructors. onPageSelected therefore reaches
     * whatever custom listener is set at that moment, including one set later.
     */
    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (customPageChangeListener != null) {
                    customPageChangeListener.onPageChanged(CustomViewPager.this, position);
                }
            }
        });
    }

    public void setCustomPageChangeListener(OnCustomPageChangeListener listener) {
        this.customPageChangeListener = listener;
    }

    /**
     * Read at each post, so a new value applies from the next scheduled turn; a task already
     * pending keeps its old delay.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Number of real pages; turning needs more than one.
     */
    public void setViewCount(int viewCount) {
        // With auto start on, every call restarts the timer, even when the count is 0 or 1. In
        // that case switchTask finds too few pages and stops on its first run.
        this.viewCount = viewCount;
        if (autoStartSwitch) {
            start();
        }
    }

    /**
     * With switch set, the pager starts turning as soon as it has pages.
     */
    public void setAutoStartSwitch(boolean autoStartSwitch) {
        this.autoStartSwitch = autoStartSwitch;
        // Starts only if an adapter is already set; otherwise setAdapter starts the timer later.
        if (autoStartSwitch && getAdapter() != null) {
            start();
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (autoStartSwitch && adapter != null) {
            start();
        }
    }

    public void start() {
        // Removing first keeps repeated start calls from stacking loops. Without it, each call
        // would add another chain and pages would turn faster.
        handler.removeCallbacks(switchTask);
        started = true;
        handler.postDelayed(switchTask, duration);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(switchTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger down cancels the pending turn but leaves started set, so a later lift knows
            // to resume.
            handler.removeCallbacks(switchTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && started) {
            // Restarts the full delay after the lift, so a page the user just dragged to stays for
            // duration before turning. Nothing is posted if start was never called.
            handler.removeCallbacks(switchTask);
            handler.postDelayed(switchTask, duration);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the handler from driving page turns while the view is off the
        // window.
        handler.removeCallbacks(switchTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the loop that detach cancelled, using started to remember whether it was
        // running.
        if (started) {
            handler.removeCallbacks(switchTask);
            handler.postDelayed(switchTask, duration);
        }
    }
}
