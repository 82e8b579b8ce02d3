/*
 * Shows a list of delayed red packets in a RoomPopup centred on screen, with a close icon, a
 * countdown line and an empty-state view. The adapter reads the list that was passed in directly,
 * so a caller changes that list and then calls refresh to redraw it and to switch between the list
 * and the empty view. getBarView inflates the views once and reuses them until recycle drops them.
 * refresh and setCountDown use those views, so getBarView must have run before either is called.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

import java.util.List;

public class DelayRedPacketPop implements TitleBar {

    private Context context;
    private View popView;
    private ListView listView;
    private RoomPopup popupHelper;
    private DelayRedPacketAdapter adapter;
    private List<DelayRedPacket> packets;
    private View closeButton;
    private View emptyView;
    private TextView countDownText;

    /**
     * Keeps a reference to the caller's list and popup helper; packets must be non-null, since
     * getCount and refresh read it.
     */
    public DelayRedPacketPop(Context context, RoomPopup popupHelper, List<DelayRedPacket> packets) {
        this.context = context;
        this.popupHelper = popupHelper;
        this.packets = packets;
    }

    public void close() {
        if (popupHelper.isShowing()) {
            popupHelper.dismissPopup();
        }
    }

    /**
     * Notifies the adapter, then shows the empty view when the list has no packets and the list
     * view otherwise.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (packets.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the given text into the countdown string resource.
     */
    public void setCountDown(String countDown) {
        countDownText.setText(ResourceUtil.getFormattedString(R.string.kk_delay_red_count_down, new Object[]{countDown}));
    }

    @Override
    @SuppressLint("InflateParams")
    public View getBarView() {
        // Inflated only once; later calls return the same view until recycle clears it.
        if (popView == null) {
            popView = LayoutInflater.from(context).inflate(R.layout.kk_delay_red_packet_pop, null);
            closeButton = popView.findViewById(R.id.close_icon);
            // The close icon dismisses the popup directly.
            closeButton.setOnClickListener(v -> {
                if (popupHelper != null) {
                    popupHelper.dismissPopup();
                }
            });

            emptyView = popView.findViewById(R.id.no_red);
            countDownText = (TextView) popView.findViewById(R.id.time_left);
            listView = (ListView) popView.findViewById(R.id.list);
            adapter = new DelayRedPacketAdapter();
            listView.setAdapter(adapter);
        }
        return popView;
    }

    /**
     * Attaches this object as the popup's content host and shows it centred.
     */
    public void show() {
        popupHelper.attachHost(this);
        popupHelper.showAtOffset(Gravity.CENTER);
    }

    /**
     * Clearing popView makes the next getBarView inflate fresh views and create a new adapter.
     */
    @Override
    public void recycle() {
        popView = null;
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    /**
     * Returns a size in pixels: the shorter screen side less 47 dp on each side, for example 1080
     * - 2 × 141 = 798 at density 3.
     */
    @Override
    public int getTitleColor() {
        return AppEnvironment.screenMinSide - CommonUtil.dpToPx(47) * 2;
    }

    /**
     * Returns 382 dp in pixels through CommonUtil.dpToPx, which is 1146 at density 3.
     */
    @Override
    public int getRightTextColor() {
        return CommonUtil.dpToPx(382);
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return ResourceUtil.getDrawableRes(R.drawable.kk_bg_transparent);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    private class DelayRedPacketAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DelayRedPacketAdapter() {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Shared by every row: tapping a packet only shows a tip toast.
         */
        OnClickListener tipClickListener = v -> {
            CommonUtil.showToast(ResourceUtil.getStringRes(R.string.kk_delay_packet_click_tip));
        };

        @Override
        public int getCount() {
            return packets.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows reuse the ItemHolder stored as the view's tag; a position past the end of the list
         * returns the recycled view unchanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_delay_red_list_item, null);
                holder = new ItemHolder();
                holder.moneyText = (TextView) convertView.findViewById(R.id.money);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.redNameText = (TextView) convertView.findViewById(R.id.red_package_name);
                holder.verificationText = (TextView) convertView.findViewById(R.id.verification);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            if (position < packets.size()) {
                DelayRedPacket packet = packets.get(position);

                // The nickname is cut by truncateText with limit 6, and the amount is formatted
                // into the money string.
                holder.nameText.setText(CommonUtil.truncateText(packet.nickname, 6));
                holder.moneyText.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_much_money,
                        new Object[]{CommonUtil.formatNumber(packet.amount)}));

                // The red packet name and verification rows are hidden when empty, so a recycled
                // row never shows a previous packet's text.
                if (TextUtils.isEmpty(packet.redName)) {
                    holder.redNameText.setVisibility(View.GONE);
                } else {
                    holder.redNameText.setVisibility(View.VISIBLE);
                    holder.redNameText.setText(packet.redName);
                }

                if (TextUtils.isEmpty(packet.verification)) {
                    holder.verificationText.setVisibility(View.GONE);
                } else {
                    holder.verificationText.setVisibility(View.VISIBLE);
                    holder.verificationText.setText(ResourceUtil.getFormattedString(R.string.kk_redpacket_verification, packet.verification));
                }

                convertView.setOnClickListener(tipClickListener);
            }
            return convertView;
        }

        class ItemHolder {
            TextView nameText;
            TextView moneyText;
            TextView redNameText;
            TextView verificationText;
        }

    }
}
