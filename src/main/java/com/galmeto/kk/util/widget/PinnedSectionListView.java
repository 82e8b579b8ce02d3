/*
 * ListView that draws a copy of the current section row over its top edge while the list scrolls.
 * An internal scroll listener, fixed in every constructor, forwards events to the caller's
 * listener and then recomputes which section row to pin. That view is built from the adapter,
 * measured and cached, and dispatchDraw paints it after the children, shifting it up as the next
 * section row arrives. PinnedAdapter, looked up through a HeaderViewListAdapter wrapper when there
 * is one, decides which view types are sections.
 */
package com.galmeto.kk.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row above the first visible row drawn at its top. A row is a
 * section when the adapter's isRoomViewType answers true for its view type.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter of a PinnedSectionListView.
     */
    public interface PinnedAdapter {
        /** Whether rows of this view type stay pinned at the top. */
        boolean isRoomViewType(int viewType);

        /** Called with a pinned view when it is made. */
        void onViewAttached(View view);

        /** Rows at the start of the adapter that are never pinned. */
        int getHeaderCount();
    }

    /**
     * The caller's scroll listener; the list's own slot always holds scrollListener.
     */
    private OnScrollListener userScrollListener;

    private View pinnedView;
    /**
     * Adapter position of the cached pinned view, or -1 when nothing is pinned.
     */
    private int pinnedPosition = -1;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // The caller's listener runs first, and the pinned row is then recomputed for the new
            // first visible row.
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // Calls super directly so that the overridden setter does not replace the internal
        // listener with itself.
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Keeps the caller's listener instead of replacing the internal one, so pinning keeps
        // working.
        userScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Drops the pinned view of the old adapter so it cannot be drawn over rows of the new one.
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private PinnedAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedAdapter ? (PinnedAdapter) adapter : null;
    }

    private void clearPinnedView() {
        pinnedView = null;
        pinnedPosition = -1;
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        PinnedAdapter pinnedAdapter = getPinnedAdapter();
        ListAdapter adapter = getAdapter();
        if (pinnedAdapter == null || adapter == null || visibleItemCount == 0) {
            clearPinnedView();
            return;
        }
        // Positions before this point are list header views or adapter headers and are never
        // pinned.
        int first = getHeaderViewsCount() + pinnedAdapter.getHeaderCount();
        int section = -1;
        // Walks back from the first visible row to the nearest section row; for example, with
        // sections at 2 and 7 and the first visible row at 5, row 2 is pinned.
        for (int i = firstVisibleItem; i >= first; i--) {
            if (i < adapter.getCount() && pinnedAdapter.isRoomViewType(adapter.getItemViewType(i))) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            clearPinnedView();
            invalidate();
            return;
        }
        // The view is only rebuilt when the section changes, so scrolling within one section
        // reuses the cached view.
        if (section != pinnedPosition) {
            View view = adapter.getView(section, null, this);
            // Measured to the list's inner width with an unbounded height, then laid out at the
            // origin because it is drawn by translating the canvas, not placed as a child.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
            pinnedAdapter.onViewAttached(view);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn when the pinned row is itself the first visible row and fully in place
        // at or below the top padding.
        if (pinnedView == null || pinnedPosition == getFirstVisiblePosition()
                && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // The next section pushes the pinned one up as it reaches the top.
        int offset = 0;
        // Only the first section row below the top child is checked, because it is the one that
        // can push the pinned view.
        for (int i = 1; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            PinnedAdapter pinnedAdapter = getPinnedAdapter();
            if (pinnedAdapter != null && position < getAdapter().getCount()
                    && pinnedAdapter.isRoomViewType(getAdapter().getItemViewType(position))) {
                int top = getChildAt(i).getTop();
                if (top < pinnedView.getHeight() + getPaddingTop()) {
                    // The value is negative: with a pinned height of 40, top padding 0 and the
                    // next section's top at 30, the offset is -10 and the pinned view is drawn 10
                    // px higher.
                    offset = top - pinnedView.getHeight() - getPaddingTop();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
