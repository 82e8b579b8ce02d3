/*
 * A ListView that lays out all of its rows at their full height instead of scrolling them inside a
 * fixed viewport. SearchActivity uses it for the recommendation list and sets a flag on it from
 * its own touch handling.
 */
package com.galmeto.kk.main.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {

    private boolean canScroll;

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure pass is kept, but its result is replaced by the second call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure with the largest possible height so every item is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * SearchActivity sets this on each touch-down: false when the touch landed outside the focused
     * edit field, true otherwise.
     */
    public void setCanScrol(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);

    }
}
