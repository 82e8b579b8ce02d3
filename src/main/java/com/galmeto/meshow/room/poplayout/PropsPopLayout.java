/*
 * Shows a horizontal strip of room items in a popup driven by a RoomPopup, and forwards a tap on
 * an item to the consumer given at construction. getBarView inflates a fresh layout on every call
 * and builds a new RecyclerView and PropsAdapter, so the adapter exists only after the view has
 * been requested. showWithProps attaches this object as host, fills the adapter, then shows the
 * popup at offset 80. Each item shows an icon loaded from its unit field and its price capped at
 * 99, and it is dimmed when the price is zero. dismissIfShowing closes the popup only while a
 * PropsPopLayout is its host.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * 单人道具条-弹窗显示
 */
public class PropsPopLayout implements TitleBar {
    private Context context;
    private RoomPopup popupManager;
    private RecyclerView recyclerView;
    private PropsAdapter adapter;
    private ValueConsumer<RoomItem> clickListener;

    public PropsPopLayout(Context context, RoomPopup popupManager, ValueConsumer<RoomItem> clickListener) {
        this.context = context;
        this.popupManager = popupManager;
        this.clickListener = clickListener;
    }

    @Override
    public View getBarView() {
        // A new view, RecyclerView and adapter are created on each call, and props held by an
        // earlier adapter are not carried over.
        View contentView = LayoutInflater.from(context).inflate(R.layout.kk_single_props_pop, null);
        initViews(contentView);
        return contentView;
    }

    protected void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.pk_props_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Every item gets a 25 dp gap on its left, and the last item also gets one on its right.
        // With three items the strip reads gap, item, gap, item, gap, item, gap.
        int margin = CommonUtil.dpToPx(25.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = margin;
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = margin;
                }
            }
        });
        adapter = new PropsAdapter(context);
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until getBarView has created the adapter, so props set before then are dropped.
     */
    public void setProps(ArrayList<RoomItem> props) {
        if (adapter != null) {
            adapter.setProps(props);
        }
    }

    /**
     * A null list keeps whatever the adapter already holds.
     */
    public void showWithProps(ArrayList<RoomItem> props) {
        popupManager.attachHost(this);
        if (props != null) {
            adapter.setProps(props);
        }
        popupManager.showAtOffset(80);
    }

    public void dismissIfShowing() {
        // The host type check leaves the popup open while it hosts some other layout.
        if (popupManager != null && popupManager.getHost() instanceof PropsPopLayout && popupManager.isShowing()) {
            popupManager.dismissPopup();
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        return -1;
    }

    @Override
    public int getRightTextColor() {
        // Returns 84 dp converted to pixels.
        return CommonUtil.dpToPx(84.0F);
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    /**
     * Keeps its own list and the click consumer that PropsPopLayout passes in.
     */
    class PropsAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<RoomItem> props;
        private ValueConsumer<RoomItem> clickListener;

        public PropsAdapter(Context context) {
            this.context = context;
        }

        public void setClickListener(ValueConsumer<RoomItem> clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Copies the elements into a list the adapter owns, so later changes to the caller's list
         * don't reach it. The argument must be non-null because its elements are copied with
         * addAll.
         */
        public void setProps(ArrayList<RoomItem> props) {
            if (this.props == null) {
                this.props = new ArrayList<>();
            } else {
                this.props.clear();
            }
            this.props.addAll(props);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PropsViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows before the first setProps.
            return props == null ? 0 : props.size();
        }

        public PropsViewHolder createHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_single_pk_props_item, parent, false);
            return new PropsViewHolder(item);
        }

        public void bindHolder(PropsViewHolder holder, int position) {
            if (props != null && props.size() != 0) {
                RoomItem item = props.get(position);
                if (item != null) {
                    // Reapplied on every bind before its alpha is set below, because holders are
                    // reused across items.
                    holder.body.setBackgroundResource(R.drawable.kk_single_props_item_bg);
                    if (!TextUtils.isEmpty(item.unit)) {
                        // Passing the application context keeps the image load from being tied to
                        // the activity's lifecycle.
                        Glide.with(context.getApplicationContext())
                                .load(item.unit)
                                .asBitmap()
                                .into(holder.icon);
                    }
                    // The count shows the price capped at 99: a price of 150 shows "99", and a
                    // price of 7 shows "7".
                    if (item.price > 99) {
                        holder.count.setText(String.valueOf(99));
                    } else {
                        holder.count.setText(String.valueOf(item.price));
                    }
                    // A zero price dims the background and icon to alpha 0x66 (102 of 255, about
                    // 40%) and uses a translucent text colour. Any other price restores full alpha
                    // and white text, which matters because a reused holder may have been dimmed.
                    if (item.price == 0) {
                        if (holder.body.getBackground() != null) {
                            holder.body.getBackground().setAlpha(0x66);
                        }
                        holder.icon.setAlpha(0x66);
                        holder.count.setTextColor(ContextCompat.getColor(context, R.color.kk_99ffffff));
                    } else {
                        if (holder.body.getBackground() != null) {
                            holder.body.getBackground().setAlpha(0xff);
                        }
                        holder.icon.setAlpha(0xff);
                        holder.count.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
                    }
                    // A tap passes the item to the consumer, then reports its giftId under the
                    // codes "690" and "69001". Nothing is reported when no consumer is set.
                    holder.body.setOnClickListener(v -> {
                        if (clickListener != null) {
                            clickListener.accept(item);
                            RemarkReporter.insertNormalRemarkPairs("690", "69001", new String[]{"propId", item == null ? "0" : String.valueOf(item.giftId)});
                        }
                    });
                }
            }
        }

        /**
         * Holds the row's clickable body, its icon and its count label, looked up once per
         * inflated row.
         */
        class PropsViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout body;
            ImageView icon;
            TextView count;

            public PropsViewHolder(View itemView) {
                super(itemView);
                body = itemView.findViewById(R.id.pk_props_body);
                icon = itemView.findViewById(R.id.pk_props_iv);
                count = itemView.findViewById(R.id.pk_props_num_tv);
            }
        }
    }
}
