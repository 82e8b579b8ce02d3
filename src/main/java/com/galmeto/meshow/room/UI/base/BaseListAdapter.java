package com.galmeto.meshow.room.UI.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one list of items. Subclasses build each row in getItemView; the list is
 * replaced or extended with setData.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * With clear true the items replace the current list, otherwise they are appended. A null list
     * adds nothing. Call refresh() to redraw.
     */
    public void setData(List<T> items, boolean clear) {
        if (clear) {
            dataList.clear();
        }
        if (items != null) {
            dataList.addAll(items);
        }
    }

    public void clearData() {
        dataList.clear();
    }

    /**
     * The adapter's own list; changes to it show after notifyDataSetChanged.
     */
    public List<T> getItems() {
        return dataList;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Drops the items when the owner goes away.
     */
    public void release() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
