/*
 * Supplies a horizontal strip of PK prop items as the content of a shared RoomPopup, with the
 * TitleBar methods telling that host how to present it. getBarView inflates the layout, makes the
 * rule entry clickable and builds the list with its spacing and adapter. showProps attaches this
 * object to the host, loads the items and shows the host at the bottom. The adapter keeps its own
 * copy of the items, and a tap passes the item to the listener given at construction and also
 * reports the tap. updateProps does nothing until getBarView has created the adapter.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.util.ArrayList;
import com.galmeto.kkcommon.util.ResourceUtil;

public class PkPropsPopup implements TitleBar {
    private Context context;
    private RecyclerView recyclerView;
    private PropsAdapter adapter;
    private RoomPopup host;
    /**
     * Handed to each adapter built in initRecyclerView and called with the tapped RoomItem.
     */
    private ValueConsumer<RoomItem> propClickListener;

    public PkPropsPopup(Context context, RoomPopup host, ValueConsumer<RoomItem> propClickListener) {
        this.context = context;
        this.host = host;
        this.propClickListener = propClickListener;
    }

    @Override
    public View getBarView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.kk_props_pop, null);
        initRecyclerView(contentView);
        View rule = contentView.findViewById(R.id.prop_rule);
        rule.setVisibility(View.VISIBLE);
        // Tapping the rule entry opens an alert with the props rule text and a fixed help page
        // address.
        rule.setOnClickListener(v -> {
            RoomUtils.showAlert(context, ResourceUtil.getFormattedString(R.string.kk_props_rule), "http://m.liveshow.example/question?noticeId=1443");
        });
        return contentView;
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
        return Color.WHITE;
    }

    @Override
    public int getRightTextColor() {
        return CommonUtil.dpToPx(84);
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

    @Override
    public void recycle() {

    }

    /**
     * Lays the items out left to right and spaces them so that four 60dp items exactly fill the
     * screen's shorter side. Any further items scroll.
     */
    protected void initRecyclerView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.pk_props_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Margin before the first item and after the last item: 18.5dp + 10.5dp = 29dp, converted
        // to pixels.
        int edgeMargin = CommonUtil.dpToPx(18.5f + 10.5f);
        // The width left after both margins and four 60dp items is split over the three gaps. If
        // dpToPx scales by 3 and screenMinSide is 1080: edgeMargin is 87, items take 720, so (1080
        // - 174 - 720) / 3 = 62px per gap.
        int itemGap = (AppEnvironment.screenMinSide - edgeMargin * 2 - CommonUtil.dpToPx(60) * 4) / 3;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets the edge margin on its left, and every other item gets the
                // gap. With a single item, that item takes both edge margins.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = edgeMargin;
                } else {
                    outRect.left = itemGap;
                }
                // Only the last item gets a right offset, so the strip ends with the same margin
                // it starts with.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = edgeMargin;
                }
            }
        });
        adapter = new PropsAdapter(context);
        adapter.setItemClickListener(propClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Safe to call before the view exists, because the call is skipped while the adapter is null.
     */
    public void updateProps(ArrayList<RoomItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /**
     * A null list keeps whatever items the adapter already holds. This method calls the adapter
     * directly, so the adapter must already exist.
     */
    public void showProps(ArrayList<RoomItem> items) {
        host.attachHost(this);
        if (items != null) {
            adapter.setItems(items);
        }
        host.showAtOffset(Gravity.BOTTOM);
    }

    public void closeIfShowing() {
        // This closes the host only while it is showing and its current content is a
        // PkPropsPopup.
        if (host != null && host.getHost() instanceof PkPropsPopup && host.isShowing()) {
            host.dismissPopup();
        }
    }

    class PropsAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<RoomItem> items;
        private ValueConsumer<RoomItem> itemClickListener;

        public PropsAdapter(Context context) {
            this.context = context;
        }

        public void setItemClickListener(ValueConsumer<RoomItem> itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Reuses one internal list and copies the contents in, so later changes to the caller's
         * list do not show until the next call. A null argument makes addAll throw.
         */
        public void setItems(ArrayList<RoomItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PropViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Zero until setItems has run once.
            return items == null ? 0 : items.size();
        }

        public PropViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_props_item, parent, false);
            return new PropViewHolder(view);
        }

        /**
         * The count picks the background: 1 gives the buff style and 2 gives the debuff style. Any
         * other value leaves the item layout's background as it is.
         */
        public void bindHolder(PropViewHolder holder, int position) {
            if (items == null || items.size() == 0) {
                return;
            }
            RoomItem item = items.get(position);
            if (item != null) {
                if (item.count == 1) {
                    holder.body.setBackgroundResource(R.drawable.kk_pk_prop_buff_bg);
                } else if (item.count == 2) {
                    holder.body.setBackgroundResource(R.drawable.kk_pk_prop_debuff_bg);
                }
                // The unit field is loaded as an image into the icon. An empty value skips the
                // load.
                if (!TextUtils.isEmpty(item.unit)) {
                    Glide.with(context.getApplicationContext())
                            .load(item.unit)
                            .asBitmap()
                            .into(holder.icon);
                }
                // The number shown is capped at 99. For example, a price of 150 displays "99" and
                // a price of 7 displays "7".
                if (item.price > 99) {
                    holder.numText.setText(String.valueOf(99));
                } else {
                    holder.numText.setText(String.valueOf(item.price));
                }
                // A price of 0 dims the background and icon to alpha 102 of 255 (40%) and uses the
                // lighter text colour. Otherwise both are set back to full alpha and the normal
                // colour, so a reused holder does not stay dimmed.
                if (item.price == 0) {
                    if (holder.body.getBackground() != null) {
                        holder.body.getBackground().setAlpha(102);
                    }
                    holder.icon.setAlpha(102);
                    holder.numText.setTextColor(ContextCompat.getColor(context, R.color.kk_99333333));
                } else {
                    if (holder.body.getBackground() != null) {
                        holder.body.getBackground().setAlpha(255);
                    }
                    holder.icon.setAlpha(255);
                    holder.numText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
                }
                // The tap is forwarded and reported only when a listener is set. The report
                // carries the item's giftId as propId.
                holder.body.setOnClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.accept(item);
                        RemarkReporter.insertNormalRemarkPairs("690", "69001", new String[]{"propId", item == null ? "0" : String.valueOf(item.giftId)});
                    }
                });
            }
        }

        /**
         * Holds the three views each row updates, so findViewById runs once per inflated row.
         */
        class PropViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout body;
            ImageView icon;
            TextView numText;
            public PropViewHolder(View itemView) {
                super(itemView);
                body = (RelativeLayout) itemView.findViewById(R.id.pk_props_body);
                icon = (ImageView) itemView.findViewById(R.id.pk_props_iv);
                numText = (TextView) itemView.findViewById(R.id.pk_props_num_tv);
            }
        }
    }
}
