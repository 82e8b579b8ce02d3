package com.galmeto.kk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView reports no usable scroll offset. This class rebuilds one from the height and top of
 * each item recorded while it was the first visible item.
 */
public class ScrollDistanceListView extends ListView implements AbsListView.OnScrollListener {

    class ChildOffset {
        int height = 0;
        int top = 0;
    }

    /**
     * Maps adapter position to ChildOffset. Entries are kept for the life of the view.
     */
    private SparseArray childOffsets = new SparseArray(0);

    private int firstVisiblePosition = 0;

    public ScrollDistanceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to itself. Calling setOnScrollListener elsewhere replaces this listener
        // and stops the tracking.
        setOnScrollListener(this);
    }

    /**
     * 计算ListView的ScrollY
     *
     * @return scrollY
     */
    public int getScrollDistance() {
        int scrollDistance = 0;

        // Sum the heights of previous children.
        for (int i = 0; i < firstVisiblePosition; i++) {
            // Positions never seen as the first visible item have no entry and count as height 0.
            // For example, items 0 and 1 at 100 px each, with item 2 first visible at top -30,
            // give 100 + 100 + 30 = 230.
            ChildOffset offset = (ChildOffset) childOffsets.get(i);
            if (offset == null) continue;
            scrollDistance += offset.height;
        }

        // Take the current offset into account. If you've scrolled down, the
        // top value of the header will be negative (and increase scrollY). If
        // you've scrolled up, it'll be positive (and decrease scrollY).
        ChildOffset currentOffset = (ChildOffset) childOffsets.get(firstVisiblePosition);
        // If the current item has not been recorded yet, its top is treated as 0.
        if (null == currentOffset) {
            currentOffset = new ChildOffset();
        }
        scrollDistance -= currentOffset.top;

        return scrollDistance;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Remember the page that's currently the first one visible.
        firstVisiblePosition = firstVisibleItem;

        // Store the height of the top view.
        final View topChild = view.getChildAt(0);
        // With no children, the position is still updated but nothing is recorded.
        if (topChild == null) return;

        ChildOffset offset = (ChildOffset) childOffsets.get(firstVisibleItem);
        if (offset == null) {
            offset = new ChildOffset();
        }

        offset.height = topChild.getHeight();
        offset.top = topChild.getTop();

        // append with an existing key replaces that entry.
        childOffsets.append(firstVisibleItem, offset);
    }
}
