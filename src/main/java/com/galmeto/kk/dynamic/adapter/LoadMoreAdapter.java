/*
 * Feeds a list view from pages of T and adds one footer row while more data may exist. setItems
 * loads a first page or replaces the list, and appendItems adds a following page. Both set the
 * shared flags hasMore, isLoadingMore and loadFailed and the next request offset startIndex.
 * getCount decides whether the footer row exists and caches the row total in itemCount, which
 * getViewTypeAt then uses to find the footer. When the footer is drawn and no load is pending,
 * getView marks a load as running and asks the listener for the next page from startIndex;
 * appendItems later clears that mark.
 */
package com.galmeto.kk.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 带loadmore view的适配器
 */
public abstract class LoadMoreAdapter<T> extends BaseAdapter {
    public static int maxValue = Integer.MAX_VALUE;
    protected Context context;

    protected LayoutInflater inflater;

    protected List<T> items;
    /**
     * Offset sent as the start of the next page request; it grows with each appended page.
     */
    protected int startIndex;      // 请求新列表的起始index

    protected boolean hasMore;

    /**
     * Set when the footer sends a request and cleared by setItems or appendItems; while it is set,
     * the footer neither sends another request nor changes its text.
     */
    protected boolean isLoadingMore;
    protected boolean loadFailed;
    private int pageSize;

    /**
     * Cached by getCount; getViewTypeAt compares positions against it, so it is only current after
     * getCount has run for the present data.
     */
    protected int itemCount;

    public static interface OnLoadMoreListener {
        public void onLoadMore(int start, int count);
    }

    public void setLoadMoreListener(OnLoadMoreListener l) {
        loadMoreListener = l;
    }

    public OnLoadMoreListener loadMoreListener;

    public LoadMoreAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // Read once here, before any subclass constructor body runs, so getPageSize must not rely
        // on fields the subclass sets there.
        pageSize = getPageSize();
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<T> list, int totalCount) {
        setItems(list, totalCount, -1);
    }

    public void setItems(List<T> list, int totalCount, int nextStartIndex) {
        setItems(list, totalCount, nextStartIndex, true);
    }

    public void setItems(List<T> list, int totalCount, int nextStartIndex, boolean clearOld) {

        // An empty page or a zero total removes the footer and leaves the pending and failed flags
        // as they were.
        if (list == null || list.size() == 0 || totalCount == 0) {
            hasMore = false;
            if (clearOld) {
                items.clear();
            }
            notifyDataSetChanged();
            return;
        }

        Logger.info("xlg", "total = " + totalCount);
        if (clearOld) {
            items.clear();
        }
        items.addAll(list);

        // The next offset is the base offset plus the items now held, e.g. base 0 with 20 items
        // gives 20; a nextStartIndex of 0 or more replaces this, e.g. 37 gives 37.
        startIndex = getBaseOffset();
        startIndex += items.size();
        if (nextStartIndex >= 0) {
            startIndex = nextStartIndex;
        }

        isLoadingMore = false;
        loadFailed = false;
        hasMore = hasMoreItems(list, totalCount);

        notifyDataSetChanged();
    }

    // 判断是否有更多数据
    protected boolean hasMoreItems(List<T> list, int totalCount) {
        // Compares only this page's size with the total, e.g. 20 of 50 gives true and 50 of 50
        // gives false.
        if (list.size() >= totalCount)
            return false;
        else
            return true;
    }

    // 追加数据
    public void appendItems(List<T> list) {
        isLoadingMore = false;

        // A null page counts as a failed load: nothing is appended, the footer goes away and
        // loadFailed is set.
        if (list == null) {
            hasMore = false;
            loadFailed = true;
            notifyDataSetChanged();
            return;
        } else if (list.size() < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        loadFailed = false;

        items.addAll(list);
        startIndex += list.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the footer, e.g. 20 items with more to load gives 21 rows.
        itemCount = items.size();
        if (hasMore) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeAt(position);
    }

    protected int getViewTypeAt(int position) {
        // 最后一个位置显示load more
        if (hasMore && position == itemCount - 1) {
            return getLoadMoreViewType();
        }
        return -1;
    }

    protected int getLoadMoreLayout() {
        return R.layout.kk_room_list_loadmore;
    }

    protected static class LoadMoreHolder {
        ProgressBar progressBar;
        TextView infoText;
    }

    protected int getEmptyTextResId() {
        // Zero means no text; a positive resource id is shown once paging has ended.
        return 0;
    }

    public abstract int getLoadMoreViewType();

    public abstract int getBaseOffset();

    public abstract int getPageSize();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Builds only the footer view; for any other position this method returns null.
        if (getItemViewType(position) == getLoadMoreViewType()) {
            LoadMoreHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(getLoadMoreLayout(), parent, false);
                holder = new LoadMoreHolder();
                holder.progressBar = view.findViewById(R.id.loading_more_progress);
                holder.infoText = view.findViewById(R.id.loading_more_info);
                view.setTag(holder);
            } else {
                // A reused footer view carries the holder set when it was inflated, because only
                // footer-type views come back for this view type.
                holder = (LoadMoreHolder) convertView.getTag();
                view = convertView;
            }

            Logger.info("xlg", "isLoadingMore = " + isLoadingMore + ", has more = " + hasMore);
            // The load is marked as running before the listener is called, so later redraws of the
            // footer do not send the same request again.
            if (!isLoadingMore) {
                if (hasMore) {
                    isLoadingMore = true;
                    if (loadMoreListener != null) {
                        Logger.info("xlg", "request start = " + startIndex + ", count = " + getPageSize());
                        // Uses getPageSize() again here, not the cached pageSize.
                        loadMoreListener.onLoadMore(startIndex, getPageSize());

                    }
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.infoText.setText(R.string.kk_loading);

                } else if (loadFailed) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.infoText.setText(R.string.kk_load_failed);

                } else {
                    if (getEmptyTextResId() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.infoText.setVisibility(View.VISIBLE);
                        holder.infoText.setText(getEmptyTextResId());
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.infoText.setVisibility(View.GONE);
                        Logger.info("xlg", "size = " + items.size() + ", count = " + itemCount);
                    }
                }
            }
        }
        return view;
    }

}
