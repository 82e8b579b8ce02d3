/*
 * Supplies the rows of a gift list, where each PaymentDetail becomes a row showing its amount, its
 * label and its icon loaded through Glide. Callers hand a list to setItems, which copies it into
 * the adapter's own list. getCount, getItem and getView then read from that copy. Rows reuse
 * inflated views through a view holder stored in the view's tag, so each layout is inflated and
 * searched only once.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.payment.PaymentDetail;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. setItems replaces its contents rather than keeping the caller's list,
     * so later changes to that list do not show here.
     */
    List<PaymentDetail> items = new ArrayList<PaymentDetail>();
    private LayoutInflater inflater;
    Context context;

    public GiftAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Passing null makes addAll throw a NullPointerException after the old items have already been
     * cleared. No change is signalled to the list view here, so callers call notifyDataSetChanged
     * themselves to redraw.
     */
    public void setItems(List<PaymentDetail> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to a different item after setItems
        // changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder = null;
        // A null convertView means no row is available for reuse. Otherwise the holder saved in
        // its tag already points at the three child views.
        if (convertView == null) {
            holder = new GiftViewHolder();
            convertView = inflater.inflate(R.layout.kk_package_gift_subitem, parent, false);
            holder.numText = (TextView) convertView.findViewById(R.id.gift_num);
            holder.unitText = (TextView) convertView.findViewById(R.id.gift_unit);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.gift_thumb);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        PaymentDetail giftInfo = items.get(position);
        if (null != giftInfo) {
            holder.numText.setText(String.valueOf(giftInfo.amount));
            holder.unitText.setText(giftInfo.label);
            // The bitmap is sized to 45 times the screen density in pixels on each side, e.g. 90
            // by 90 at a density of 2.0.
            Glide.with(context).load(giftInfo.icon).asBitmap().override((int) (45 * AppEnvironment.screenDensity), (int) (45 * AppEnvironment.screenDensity)).into(holder.thumbImage);
        }

        return convertView;
    }

    static class GiftViewHolder {
        TextView numText;
        TextView unitText;
        ImageView thumbImage;
    }
}
