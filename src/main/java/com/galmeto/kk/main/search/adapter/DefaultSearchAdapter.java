/*
 * Default search adapter that uses the base row layout and appends each setItems batch instead of
 * replacing, so successive result pages build one list.
 */
package com.galmeto.kk.main.search.adapter;

import android.content.Context;

import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

/**
 * 搜索联想默认adapter
 */
public class DefaultSearchAdapter extends BaseSearchAdapter {

    public DefaultSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(ArrayList<SearchInterestBean> beans) {
        if (beans == null || beans.size() == 0)
            return;

        // Adds to the earlier rows; callers call clear() first to start a new result set.
        items.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    int getItemLayout() {
        return 0; // 0表示不指定layout，加载默认
    }


}
