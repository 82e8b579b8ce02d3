/*
 * Backs a list of noble purchase options built from the charge configuration in reverse order. For
 * each row it loads an icon, shows the coins and title, and enables the charge button only while
 * the user's current noble medal is not already at or above that option's level. The charge button
 * carries the option's coin count as its tag for the click listener.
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
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.payment.PaymentInfo;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;

public class NobleChargeAdapter extends BaseAdapter {
    Context context;
    /**
     * Stays empty when the charge config is missing, so getCount returns 0 rather than failing.
     */
    ArrayList<PaymentInfo> nobles = new ArrayList<>();
    private LayoutInflater inflater;
    UserMedal userMedal;
    View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public NobleChargeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        ConfigListener configListener = ConfigManager.getInstance().getConfig().getChargeConfig();
        if(configListener != null) {
            ArrayList<PaymentInfo> configs = configListener.getNobleList();
            nobles = new ArrayList();
            // Copies the configured list back to front, so the last configured option appears
            // first.
            for(int i = configs.size() - 1; i >= 0; i--) {
                nobles.add(configs.get(i));
            }

            List<UserMedal> userMedals = CommonSetting.getInstance().getUserProfile().getMedals();
            if(userMedals != null) {
                for(UserMedal m : userMedals) {
                    // Only the first medal of type 2 is kept; userMedal stays null when none
                    // exists, which enables every row.
                    if(m.getMedalType() == 2) {
                        userMedal = m;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return nobles.size();
    }

    @Override
    public Object getItem(int position) {
        return nobles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NobleViewHolder holder;
        if (convertView == null) {
            holder = new NobleViewHolder();
            convertView = inflater.inflate(R.layout.kk_charge_noble_item, parent, false);

            holder.icon = (ImageView) convertView.findViewById(R.id.noble_icon);
            holder.tipView = (TextView) convertView.findViewById(R.id.noble_tip);
            holder.chargeButton = (TextView) convertView.findViewById(R.id.charge_btn);
            // The listener is attached only when a row is first inflated, so setClickListener must
            // be called before the list first draws; recycled rows keep whatever listener they got
            // then.
            if(clickListener != null) {
                holder.chargeButton.setOnClickListener(clickListener);
            }
            convertView.setTag(holder);
        } else {
            holder = (NobleViewHolder) convertView.getTag();
        }


        PaymentInfo paymentInfo = nobles.get(position);
        if(paymentInfo != null) {
            // The icon URL comes from the description field and is decoded at 45dp, e.g. 90x90 px
            // at density 2.0.
            Glide.with(context).load(paymentInfo.description).asBitmap().override((int)(45 * AppEnvironment.screenDensity), (int)(45 * AppEnvironment.screenDensity)).into(holder.icon);
            holder.tipView.setText(context.getString(R.string.kk_charge_noble_info, String.valueOf(paymentInfo.coins), paymentInfo.title));
            boolean flag;
            // Enabled when the user has no such medal or its position is below the option's bonus
            // level; for example position 3 with bonus 5 is enabled, while position 5 with bonus 5
            // shows the already-given text.
            flag = userMedal == null || userMedal.getPosition() < paymentInfo.bonus;
            holder.chargeButton.setEnabled(flag);
            // The click listener reads the coin count from this tag to tell which option was
            // pressed.
            holder.chargeButton.setTag(paymentInfo.coins);
            if (flag) {
                holder.chargeButton.setText(R.string.kk_give_money);
            } else {
                holder.chargeButton.setText(R.string.kk_given_money);
            }
        }

        return convertView;
    }

    static class NobleViewHolder {
        ImageView icon;
        TextView tipView;
        TextView chargeButton;
    }
}
