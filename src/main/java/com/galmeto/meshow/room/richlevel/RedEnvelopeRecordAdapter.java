/*
 * Adapter for the red envelope record list: each row shows a giver's avatar, nickname and amount
 * from one EvelopeRecordBean. Rows are created from a single item layout, and bindRecordHolder
 * fills them by position. Images load through Glide against the application instance, with a
 * gender-based default avatar as placeholder and error image. clearRecords empties the list in
 * place and refreshes the view, so the row count drops to zero.
 */
package com.galmeto.meshow.room.richlevel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.RedEvelopeRecordsBean;

import java.util.ArrayList;

// 红包记录列表Adapter
public class RedEnvelopeRecordAdapter extends RecyclerView.Adapter<RedEnvelopeRecordAdapter.RecordViewHolder> {

    /**
     * Backing list; getItemCount treats null as zero rows.
     */
    private ArrayList<RedEvelopeRecordsBean.EvelopeRecordBean> records;

    /**
     * Prefix prepended to each record's portrait path to form the image request.
     */
    private String imageBaseUrl;

    private Context context;

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        bindRecordHolder(holder, position);
    }

    /**
     * Clears the same list instance rather than replacing it, so any other holder of this list
     * also sees it emptied.
     */
    public void clearRecords() {
        if (records != null) {
            records.clear();
        }
        // Notifies even when the list is null, so the view always re-reads the count (zero in both
        // cases).
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    public RecordViewHolder createRecordHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_levelup_evelope_record_item, parent, false);
        return new RecordViewHolder(view);
    }

    public void bindRecordHolder(@NonNull RecordViewHolder holder, int position) {
        // Guards against binding before any records exist.
        if (records == null || records.size() == 0) {
            return;
        }

        RedEvelopeRecordsBean.EvelopeRecordBean bean = records.get(position);

        if (bean == null) {
            return;
        }

        // Gender 1 picks the male default avatar; any other value, including unset, picks the
        // female one.
        int defaultAvatar =
                (bean.getGender() == 1) ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;

        // A null portrait loads an empty string rather than the base URL followed by the text
        // null.
        Glide.with(KKCommonApplication.getInstance()).load((bean.getPortrait() == null) ? ""
                : imageBaseUrl + bean.getPortrait()).asBitmap().placeholder(defaultAvatar).error(defaultAvatar).into(holder.avatar);

        holder.nameText.setText((bean.getNickname() == null) ? "" : bean.getNickname());
        // Amounts are always shown with a leading plus sign and thousands grouping from
        // CommonUtil.formatThousands.
        holder.moneyText.setText("+" + CommonUtil.formatThousands(bean.getAmount()));
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView nameText;
        TextView moneyText;

        public RecordViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.head);
            nameText = itemView.findViewById(R.id.name);
            moneyText = itemView.findViewById(R.id.money);
        }
    }
}
