/*
 * Turns a downward drag over the top of an inner list into a header that opens above that list.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved down past
 * the touch slop while the list is at its top. onTouchEvent then sizes the header from the
 * finger's travel and, on release, either holds it open at the threshold and calls onRefresh, or
 * closes it. The dragging and refreshing flags are shared by these steps, and onRefreshComplete
 * clears both. UpdateHandle hears onStart, then onRefresh if the pull went far enough, then onEnd
 * when an open header closes.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a list (its child in the layout) with a pull-down header. Dragging down while the list
 * is at its top opens the header; letting go past the threshold starts a refresh, which runs
 * until onRefreshComplete.
 */
public class PullToRefreshForList extends LinearLayout {

    /**
     * onRefresh fires once per release past the threshold; the refresh lasts until the owner calls
     * onRefreshComplete.
     */
    public interface UpdateHandle {
        void onRefresh();

        /**
         * A pull has begun.
         */
        void onStart();

        /**
         * The header has closed again.
         */
        void onEnd();
    }

    private LinearLayout header;
    private TextView lastUpdatedView;
    private UpdateHandle updateHandle;
    /**
     * Header height in pixels that a release must reach to start a refresh: 50dp, e.g. 150px at
     * density 3.
     */
    private int threshold;
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN; header height is measured from it, so the header's first opening
     * already includes the slop distance.
     */
    private float downY;
    private boolean dragging;
    /**
     * True from a release past the threshold until onRefreshComplete; while it is set, touches
     * pass straight to the list.
     */
    private boolean refreshing;

    public PullToRefreshForList(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshForList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        threshold = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        header.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lastUpdatedView = new TextView(context);
        lastUpdatedView.setTextSize(11);
        lastUpdatedView.setVisibility(GONE);
        header.addView(lastUpdatedView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index 0 puts the header above the list from the layout; a height of 0 keeps it hidden
        // until a pull.
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setUpdateHandle(UpdateHandle updateHandle) {
        this.updateHandle = updateHandle;
    }

    /**
     * Text under the spinner, e.g. the time of the last refresh; null hides it.
     */
    public void setLastUpdated(CharSequence text) {
        lastUpdatedView.setText(text);
        lastUpdatedView.setVisibility(text == null ? GONE : VISIBLE);
    }

    /**
     * Ends a refresh (or a pull) and closes the header.
     */
    public void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        // setHeaderHeight reports whether the header was open before, so onEnd fires only when an
        // open header closes, not when this is called on a closed one.
        boolean wasOpen = setHeaderHeight(0);
        if (wasOpen && updateHandle != null) {
            updateHandle.onEnd();
        }
    }

    private boolean setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Read before the new height is set, so the return value describes the old state.
        boolean wasOpen = params.height > 0;
        // Clamps negative heights, as when the finger moves back above its starting point.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
        return wasOpen;
    }

    private boolean isListAtTop() {
        // Only the first AbsListView child counts; without one this returns false and no pull can
        // start.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                AbsListView list = (AbsListView) child;
                // An empty list has nothing to scroll, so it counts as at the top.
                if (list.getChildCount() == 0) {
                    return true;
                }
                // At the top means the first item is showing and its top edge has not scrolled
                // above the list's top padding.
                return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop, over a list at its top, starts a pull;
                // onStart fires once per gesture because dragging is then true.
                if (!dragging && ev.getY() - downY > touchSlop && isListAtTop()) {
                    dragging = true;
                    if (updateHandle != null) {
                        updateHandle.onStart();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the list, so the following events come
        // to onTouchEvent here.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header opens at half the finger's travel
                setHeaderHeight((int) ((ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // E.g. with a 150px threshold the finger must travel at least 300px, since the
                // header gets half the travel.
                if (header.getLayoutParams().height >= threshold) {
                    refreshing = true;
                    // Snaps the header to exactly the threshold height for as long as the refresh
                    // runs.
                    setHeaderHeight(threshold);
                    if (updateHandle != null) {
                        updateHandle.onRefresh();
                    }
                } else {
                    // A short pull closes the header and fires onEnd without onRefresh.
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
