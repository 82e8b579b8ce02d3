/*
 * Binds withdrawal records to rows that show the account, apply time, amount and a status label,
 * and reports taps by row position to one listener. The activity feeds it through addRecords,
 * which either replaces or appends, and reads rows back through getRecords when a row is tapped.
 * Each row's view holder keeps the layout's own status text, so rows with other codes can fall
 * back to it after recycling.
 */
package com.galmeto.kk.payee.payeeRecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.util.ArrayList;

public class PayeeRecordAdapter extends RecyclerView.Adapter {
    private static final String TAG = PayeeRecordAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<GetWithdrawList.WithdrawListBean> records;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public PayeeRecordAdapter(Context ctx) {
        context = ctx;
        records = new ArrayList<>();
    }

    /**
     * With more false the list is cleared first, so page 1 replaces what was shown; with more true
     * the page is appended. Either way every row is redrawn.
     */
    public void addRecords(ArrayList<GetWithdrawList.WithdrawListBean> list, boolean more) {
        if (list == null || records == null) {
            Logger.debug(TAG, "list == null");
            return;
        }
        if (!more) {
            records.clear();
        }
        records.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than an empty list when there are no records, so callers must check the
     * count or null before indexing.
     */
    public ArrayList<GetWithdrawList.WithdrawListBean> getRecords() {
        if (records == null || records.isEmpty())
            return null;
        else
            return records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_item_payee_record, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        GetWithdrawList.WithdrawListBean record = records.get(position);
        holder.idText.setText(record.withdrawAccount);
        holder.timeText.setText(RoomUtils.formatDateTime(record.applyTime));
        holder.valueText.setText(RoomUtils.formatMoney(record.withdrawAmount));
        // Codes 1 and 3 write their own status text; other codes restore the layout's text.
        switch (record.withdrawStatus) {
            case 1:
                holder.statusText.setText(context.getString(R.string.kk_payee_record_status_ing));
                break;
            case 3:
                holder.statusText.setText(context.getString(R.string.kk_payee_record_status_failed));
                break;
            default:
                holder.statusText.setText(holder.defaultStatusText);
                break;
        }
        // The listener gets the position this row was bound at; the activity uses it to index
        // getRecords.
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // The divider is hidden on the last row only. Because addRecords redraws all rows, the
        // previous last row gets its divider back after an append.
        if (position == records.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView idText, timeText, valueText, statusText;
        private LinearLayout rootView;
        private View lineView;
        /**
         * Read once from the freshly inflated layout, before any bind can change it, so the
         * default status case restores the layout's text on recycled rows.
         */
        private CharSequence defaultStatusText;

        ItemViewHolder(View view) {
            super(view);
            idText = (TextView) view.findViewById(R.id.kk_item_payee_record_id);
            timeText = (TextView) view.findViewById(R.id.kk_item_payee_record_time);
            valueText = (TextView) view.findViewById(R.id.kk_item_payee_record_value);
            statusText = (TextView) view.findViewById(R.id.kk_item_payee_record_status);
            defaultStatusText = statusText.getText();
            rootView = (LinearLayout) view.findViewById(R.id.kk_item_payee_record_rootview);
            lineView = view.findViewById(R.id.kk_item_payee_record_line);
        }
    }
}
