/*
 * Base adapter for paged lists that asks an OnPageRequestListener for the next page as rows near
 * the end are drawn. getView triggers loadMoreIfNeeded(), which passes the current row count as
 * the cursor. loading stays true until reset() or resetPaging() is called, so subclasses must call
 * one of them after a page arrives.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class LoadMoreAdapter extends BaseAdapter{

    public interface OnPageRequestListener {
        void onPageRequest(int cursor);
    }

    private boolean loading = false;
    private int requestCount = 0;
    private int lastRequested = 0;

    public void reset() {
        lastRequested = 0;
        this.loading = false;
    }

    /**
     * resetCursor true keeps lastRequested, so a repeat request for the same count stays blocked;
     * both paths zero the request counter.
     */
    public void resetPaging(boolean resetCursor) {
        if (!resetCursor) {
            lastRequested = 0;
        }
        requestCount = 0;
        this.loading = false;
    }

    protected int getPageCount() {
        return requestCount;
    }

    protected abstract int getTotalCount();

    protected abstract int getCurrentCount();

    protected OnPageRequestListener listener;


    public void setListener(OnPageRequestListener listener) {
        this.listener = listener;
    }

    protected boolean loadMoreIfNeeded() {
        // The check of requestCount <= 3 allows four requests before resetPaging is needed.
        if (!loading && requestCount <=3 && listener != null && getCurrentCount() < getTotalCount()) {
            // Skips a second request for the same count, for example when the last page added no
            // rows.
            if (lastRequested==getCurrentCount()) {
                return false;
            }
            lastRequested = getCurrentCount();
            loading = true;
            requestCount++;
            listener.onPageRequest(getCurrentCount());
            return true;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // start loading the next page when ten rows remain below this one
        if (getCount() - 1 - position == 10 && position > 0) {
            loadMoreIfNeeded();
        }
        return null;
    }



}
