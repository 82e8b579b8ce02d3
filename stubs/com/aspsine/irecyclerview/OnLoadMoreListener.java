package com.aspsine.irecyclerview;

/**
 * Stand-in for IRecyclerView's load-more listener (OnLoadMoreListener).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
