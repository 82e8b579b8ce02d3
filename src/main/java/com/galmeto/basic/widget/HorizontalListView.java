package com.galmeto.basic.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：adapter 的每一项依次横排，可左右滑动。数据变化时按 adapter 重新排列，已有的子 view
 * 交给 adapter 复用。
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        container.removeAllViews();
        fillItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Item taps are reported with a null parent, since the items do not sit in an AdapterView.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        for (int i = 0; i < container.getChildCount(); i++) {
            bindClick(container.getChildAt(i), i);
        }
    }

    private void bindClick(View item, final int position) {
        if (itemClickListener == null) {
            return;
        }
        item.setOnClickListener(v -> {
            if (itemClickListener != null && adapter != null && position < adapter.getCount()) {
                itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
            }
        });
    }

    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View item = adapter.getView(i, old, container);
            if (item != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(item, i);
            }
            bindClick(item, i);
        }
        // 多出来的旧项移除
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
