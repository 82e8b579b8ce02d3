/*
 * Concrete home feed adapter for a pinned-section list, answering HomeListAdapter's open hooks
 * with fixed values: five view types in all, no header rows, no room view type, and nothing done
 * when a view is attached.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.view.View;

import com.galmeto.kk.util.widget.PinnedSectionListView;

public class HomeFeedAdapter extends HomeListAdapter implements PinnedSectionListView.PinnedAdapter {
    private static final String TAG = HomeFeedAdapter.class.getSimpleName();


    public HomeFeedAdapter(Context context) {
        super(context);
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{1};//图片列表
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public boolean isRoomViewType(int viewType) {
        return false;
    }

    @Override
    public void onViewAttached(View view) {

    }

    @Override
    public int getHeaderCount() {
        return 0;
    }
}
