/*
 * Shows a list of charge records in a RecyclerView, one row per ChargeHistory. updateItems fills
 * the backing list and asks for a full redraw. onCreateViewHolder inflates a row and caches its
 * four text views in ChargeHistoryViewHolder, and onBindViewHolder writes one record's detail,
 * amount, time and payment mode into them. The adapter owns the list and creates it empty in the
 * constructor.
 */
package com.galmeto.kk.main.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.struct.ChargeHistory;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeHistoryAdapter extends RecyclerView.Adapter<ChargeHistoryAdapter.ChargeHistoryViewHolder> {
    private static final String TAG = ChargeHistoryAdapter.class.getSimpleName();
    private Context context;
    /**
     * Backing list. It is created in the constructor and never reassigned, so it is non-null in
     * every method.
     */
    private List<ChargeHistory> items;

    public ChargeHistoryAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * A null list empties the adapter. When isReplace is true the new records are appended after
     * the current ones. When it is false the current ones are dropped first, so the list ends up
     * equal to the given one. Either way every row is redrawn.
     */
    public void updateItems(List<ChargeHistory> list, boolean isReplace) {
        if (list == null) {
            Logger.debug(TAG, "list == null");
            items.clear();
            notifyDataSetChanged();
        } else {
            if(!isReplace){
                items.clear();
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ChargeHistoryAdapter.ChargeHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChargeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChargeHistoryAdapter.ChargeHistoryViewHolder holder, int position) {
        bindChargeItem(holder, position);
    }

    public ChargeHistoryViewHolder createChargeViewHolder(ViewGroup parent, int viewType) {
        return new ChargeHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_charge_history_item, parent, false));
    }

    /**
     * If the record at this position is null the row is left untouched, so a recycled view keeps
     * the texts it showed before.
     */
    public void bindChargeItem(ChargeHistoryViewHolder holder, int position) {
        ChargeHistory item = items.get(position);
        if (item != null) {
            String detail = ResourceUtil.getFormattedString(R.string.kk_charge_item_detail, CommonUtil.formatNumber(item.miMoney));
            holder.detailText.setText(detail);
            // Prefixes the money-unit string and formats amount with grouping and two decimals:
            // 1234.5 becomes "1,234.50" and 0 becomes "0.00".
            holder.moneyText.setText(ResourceUtil.getStringRes(R.string.kk_answer_money_unit) + " " +
                    new DecimalFormat("#,##0.00").format(item.amount));
            // rechargeTime is read as epoch milliseconds and shown with the month-day hour:minute
            // pattern in the device's default time zone.
            holder.timeText.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(item.rechargeTime)));
            // A non-empty modeDesc from the record takes precedence. Only without it is
            // paymentMode mapped to a label, and any code not listed below gets the generic other
            // label.
            if(!TextUtils.isEmpty(item.modeDesc)){
                holder.modeText.setText(item.modeDesc);
            }else {
                switch (item.paymentMode) {
                    case 22:
                        holder.modeText.setText(R.string.fill_money_wechat);
                        break;
                    case 2:
                        holder.modeText.setText(R.string.fill_money_alipay);
                        break;
                    case 29:
                        holder.modeText.setText(R.string.fill_money_mipay);
                        break;
                    case 8:
                        holder.modeText.setText(R.string.fill_money_china_union);
                        break;
                    case 4:
                        holder.modeText.setText(R.string.kk_mobile_card_payment);
                        break;
                    case 39:
                        holder.modeText.setText(R.string.fill_money_qqwallet);
                        break;
                    case 43:
                        holder.modeText.setText(R.string.fill_money_payeco);
                        break;
                    default:
                        holder.modeText.setText(R.string.kk_charge_paymode_other);
                        break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return items == null ? 0 : items.size();
    }

    static class ChargeHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView detailText;
        private TextView moneyText;
        private TextView timeText;
        private TextView modeText;

        ChargeHistoryViewHolder(View itemView) {
            super(itemView);
            detailText = (TextView) itemView.findViewById(R.id.detail);
            moneyText = (TextView) itemView.findViewById(R.id.money);
            timeText = (TextView) itemView.findViewById(R.id.time);
            modeText = (TextView) itemView.findViewById(R.id.mode);

        }
    }
}
