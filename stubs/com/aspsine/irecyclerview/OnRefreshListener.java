package com.aspsine.irecyclerview;

/**
 * Stand-in for IRecyclerView's refresh listener (OnRefreshListener).
 */
public interface OnRefreshListener {
    void onRefresh();
}
