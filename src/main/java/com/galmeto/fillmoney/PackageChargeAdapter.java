/*
 * Shows the user's gift packages joined to their charge configurations, with the largest amount
 * first. The constructor merges CommonSetting's user packages with the configured package list
 * through buildItems, and each row shows the amount, the price, a horizontal gift list and a
 * charge button. The button is disabled once the package has been received, and it carries the
 * price as its tag for the shared click listener.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmeto.basic.widget.HorizontalListView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.payment.PaymentCategory;
import com.galmeto.kkcommon.payment.UserPackageInfo;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;

public class PackageChargeAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    /**
     * Null when user packages or the charge config are missing; getCount then reports 0, so
     * getView and getItem are never reached.
     */
    private List<PackageItem> items;
    View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PackageChargeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        List<UserPackageInfo> packages = CommonSetting.getInstance().getUserPackages();
        ConfigListener cfg = ConfigManager.getInstance().getConfig().getChargeConfig();
        if(packages != null && cfg != null) {
            items = buildItems(packages, cfg.getPackageList());
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        if (convertView == null) {
            holder = new PackageViewHolder();
            convertView = inflater.inflate(R.layout.kk_charge_package_item, parent, false);

            holder.valueText = (TextView) convertView.findViewById(R.id.package_value);
            holder.infoText = (TextView) convertView.findViewById(R.id.package_info);
            holder.chargeButton = (TextView) convertView.findViewById(R.id.charge_btn);
            // Attached only when the row is first inflated, so setClickListener must be called
            // before the list first draws.
            holder.chargeButton.setOnClickListener(clickListener);
            holder.giftList = (HorizontalListView) convertView.findViewById(R.id.gift_list);
            // Each recycled row keeps its own gift adapter; only its items are swapped on rebind.
            holder.giftAdapter = new GiftAdapter(context);
            holder.giftList.setAdapter(holder.giftAdapter);


            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        PackageItem item = items.get(position);
        if(item != null) {
            // Amount is shown in units of 10000 using integer division, so 25000 displays as 2.
            holder.valueText.setText(context.getString(R.string.kk_price_w, String.valueOf(item.chargeConfig.amount/10000)));
            holder.infoText.setText(context.getString(R.string.kk_package_item_price, String.valueOf(item.chargeConfig.price)));


            // isRecive equal to 1 marks a package already claimed; any other value leaves the
            // button enabled. PaySuccessActivity sets it to 1 after a matching charge.
            if (item.packageInfo.isRecive == 1) {
                holder.chargeButton.setText(R.string.kk_given_money);
                holder.chargeButton.setEnabled(false);
            } else {
                holder.chargeButton.setText(R.string.kk_give_money);
                holder.chargeButton.setEnabled(true);
            }
            // The listener reads the price from this tag to know which package was chosen.
            holder.chargeButton.setTag(item.chargeConfig.price);
            holder.giftAdapter.setItems(item.chargeConfig.details);
            holder.giftAdapter.notifyDataSetChanged();
        }

        return convertView;
    }

    /**
     * 根据礼物包 和 充值配置 合并成 PackageItem 的列表
     * @param packageList 礼物包配置
     * @param configs 充值配置
     * @return 结果
     */
    private List<PackageItem> buildItems(List<UserPackageInfo> packageList, List<PaymentCategory> configs) {
        // A null config list gives null, which getCount treats as empty.
        if(configs == null) {
            return null;
        }

        List<PackageItem> result = new ArrayList<>();
        for(UserPackageInfo p : packageList) {

            PackageItem item = new PackageItem();
            item.packageInfo = p;
            for(PaymentCategory paymentCategory : configs) {
                // A user package matches a config whose count equals its packageId; the first
                // match wins.
                if(paymentCategory.count == p.packageId) {
                    item.chargeConfig = paymentCategory;
                    break;
                }
            }

            // Packages with no matching config are dropped from the result.
            if(item.chargeConfig != null) {
                // 插入新的 Item 到结果中 相应的位置
                // 充值配置里的数值越大，越应该靠前
                boolean added = false;
                for(int i = 0, size = result.size(); i < size; i++) {
                    PackageItem r = result.get(i);
                    // Insert before the first entry with a smaller amount, keeping the list in
                    // descending order; equal amounts keep arrival order. Example: with [30000,
                    // 10000], inserting 20000 gives [30000, 20000, 10000].
                    if(r.chargeConfig.amount < item.chargeConfig.amount) {
                        result.add(i, item);
                        added = true;
                        break;
                    }
                }
                if(!added) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    static class PackageViewHolder {
        TextView valueText;
        TextView infoText;
        TextView chargeButton;
        HorizontalListView giftList;
        GiftAdapter giftAdapter;
    }

    static class PackageItem {
        UserPackageInfo packageInfo;
        PaymentCategory chargeConfig;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
