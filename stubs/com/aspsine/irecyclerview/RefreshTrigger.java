package com.aspsine.irecyclerview;

/**
 * Stand-in for IRecyclerView's refresh header contract (RefreshTrigger).
 */
public interface RefreshTrigger {

    /** The header is pulled, refreshing tells whether a refresh runs; offset and refreshHeight in px. */
    void onStart(boolean isRefreshing, int offset, int refreshHeight);

    /** The header moved; finished tells whether the pull is over. */
    void onMove(boolean finished, boolean automatic, int offset);

    /** A refresh starts. */
    void onRefresh();

    /** The header is released. */
    void onRelease();

    /** The refresh completed. */
    void onComplete();

    /** The header is back at rest. */
    void onReset();
}
