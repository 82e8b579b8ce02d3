/*
 * Lists sign contracts in a RecyclerView and shows a single placeholder row when there are none.
 * getItemCount and getItemViewType look only at whether contracts is empty, so onCreateViewHolder
 * inflates either the empty layout or contract rows, and onBindViewHolder dispatches on the holder
 * class. Taps on a contract row go to the OnContractClickListener given to setListener: status 1
 * asks for the certificate, and other active statuses pass the check URL. setContracts replaces
 * the list and appendContracts extends it, each followed by a full redraw.
 */
package com.galmeto.kk.main.more.sign;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.struct.SignListBean;

import java.util.ArrayList;
import java.util.List;

public class SignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_UNKNOWN = -1;
    private final int TYPE_CONTRACT = 0;
    private final int TYPE_EMPTY = 1;

    private Context context;
    private List<SignListBean.ContractListBean> contracts;
    private OnContractClickListener listener;

    public SignListAdapter(Context context) {
        this.context = context;
        contracts = new ArrayList<>();
    }

    public void setContracts(List<SignListBean.ContractListBean> list) {
        // list must be non-null, because toString is called on it before anything else.
        Logger.info("PlaySingleSingRankAdapter", "list = " + list.toString());
        contracts.clear();
        contracts.addAll(list);
        notifyDataSetChanged();
    }

    public void appendContracts(List<SignListBean.ContractListBean> list) {
        // Adds further contracts after the rows already shown.
        Logger.info("PlaySingleSingRankAdapter", "list = " + list.toString());
        contracts.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnContractClickListener listener) {
        this.listener = listener;
    }

    public interface OnContractClickListener {
        void onCertificateClick();
        void onCheckUrlClick(String url);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than TYPE_EMPTY gets a contract row.
        if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_sign_list_item, parent, false);
            holder = new ContractViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContractViewHolder) {
            bindContractViewHolder((ContractViewHolder) holder, position);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.emptyText.setText(R.string.kk_sign_list_empty);
            emptyHolder.emptyImage.setImageResource(R.drawable.basic_kbao_fail);
        }
    }

    private void bindContractViewHolder(ContractViewHolder holder, final int position) {
        SignListBean.ContractListBean bean = contracts.get(position);

        TextPaint paint = holder.contractNameText.getPaint();
        // Every branch sets all colors, the bold flag and a click listener, because holders are
        // reused. Status -1 greys the row and installs a no-op listener to replace one left from
        // an earlier binding.
        if (bean.getSignStatus() == -1) {
            holder.contractNameText.setTextColor(ResourceUtil.getColorRes(R.color.kk_c5c5c5));
            paint.setFakeBoldText(false);
            holder.familyNameText.setTextColor(ResourceUtil.getColorRes(R.color.kk_c5c5c5));
            holder.contractNoText.setTextColor(ResourceUtil.getColorRes(R.color.kk_c5c5c5));
            holder.stateText.setTextColor(ResourceUtil.getColorRes(R.color.kk_c5c5c5));
            holder.itemView.setOnClickListener(view -> {});
            holder.stateText.setText(R.string.kk_sign_state_over);
        } else {
            holder.contractNameText.setTextColor(ResourceUtil.getColorRes(R.color.kk_333333));
            paint.setFakeBoldText(true);
            holder.familyNameText.setTextColor(ResourceUtil.getColorRes(R.color.kk_8d8d8d));
            holder.contractNoText.setTextColor(ResourceUtil.getColorRes(R.color.kk_8d8d8d));
            holder.stateText.setTextColor(ResourceUtil.getColorRes(R.color.kk_333333));

            // Status 1 leads to the certificate, and every status other than 1 and -1 opens the
            // contract's check URL. The listener field is read at tap time, so setListener may be
            // called after binding.
            if (bean.getSignStatus() == 1) {
                holder.stateText.setText(R.string.kk_sign_state_get);
                holder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onCertificateClick();
                    }
                });
            } else {
                holder.stateText.setText(R.string.kk_sign_state_wait);
                holder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onCheckUrlClick(bean.getCheckUrl());
                    }
                });
            }
        }

        // An empty contract or family name clears the text the holder already had.
        if (!TextUtils.isEmpty(bean.getContractName())) {
            holder.contractNameText.setText(bean.getContractName());
        } else {
            holder.contractNameText.setText("");
        }
        if (!TextUtils.isEmpty(bean.getFamilyName())) {
            holder.familyNameText.setText(ResourceUtil.getFormattedString(R.string.kk_sign_family, bean.getFamilyName()));
        } else {
            holder.familyNameText.setText("");
        }
        // The contract number is formatted without the emptiness check the two names get.
        holder.contractNoText.setText(ResourceUtil.getFormattedString(R.string.kk_sign_no, bean.getContractNo()));
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, the placeholder: 0 contracts give 1 row, and 3 give
        // 3.
        return contracts.size() > 0 ? contracts.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type, so a non-empty list never includes the placeholder.
        return contracts.size() > 0 ? TYPE_CONTRACT : TYPE_EMPTY;
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the screen changes only when the
     * caller triggers a redraw.
     */
    public void clear() {
        if (contracts != null) {
            contracts.clear();
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;
        private ImageView emptyImage;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
            emptyImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    class ContractViewHolder extends RecyclerView.ViewHolder {
        private TextView contractNameText;
        private TextView familyNameText;
        private TextView contractNoText;
        private TextView stateText;
        private TextView lineView;

        public ContractViewHolder(View itemView) {
            super(itemView);
            contractNameText = (TextView) itemView.findViewById(R.id.tv_contract_name);
            familyNameText = (TextView) itemView.findViewById(R.id.tv_family_name);
            contractNoText = (TextView) itemView.findViewById(R.id.tv_contract_no);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            lineView = (TextView) itemView.findViewById(R.id.tv_line);
        }
    }
}
