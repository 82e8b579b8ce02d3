/*
 * Hot-search adapter with its own row layout, which enables dividers and the larger avatar, and
 * with comment tags shown.
 */
package com.galmeto.kk.main.search.adapter;

import android.content.Context;

import com.galmeto.kk.R;

/**
 * 热门搜索adapter
 */
public class HotSearchAdapter extends BaseSearchAdapter {

    public HotSearchAdapter(Context context) {
        super(context);
        // Set before any row is built, because getView reads it when inflating.
        showComments = true;
    }

    @Override
    int getItemLayout() {
        return R.layout.kk_meshow_search_item_hot;
    }
}
