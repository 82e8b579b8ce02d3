package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.meshow.room.R;

/**
 * The gold task screen's panel as the gold task activity shows it: the default task and
 * sign-in pages, dark tab titles, and a gold icon that pulses when gold comes in.
 */
public class GoldTaskBodyPanel extends GoldTaskPanel {

    public GoldTaskBodyPanel(Context context, View rootView, boolean embedded) {
        super(context, rootView, embedded);
    }

    @Override
    public TaskPageView createLotteryPanel() {
        return new DefaultLotteryPanel(context);
    }

    @Override
    protected void applyTabStyle(ViewGroup rootContentView, ImageView iconView) {
        // One pulse of the gold icon; the panel calls this a few times in a row.
        iconView.animate().cancel();
        iconView.setScaleX(1.2f);
        iconView.setScaleY(1.2f);
        iconView.animate().scaleX(1f).scaleY(1f).setDuration(90).start();
    }

    @Override
    public SignInPanel createSignInPanel() {
        return new DefaultSignInPanel(context);
    }

    @Override
    public void setupTabs() {
        topBarIndicator.setTextColors(ContextCompat.getColor(context, R.color.kk_333333),
                ContextCompat.getColor(context, R.color.kk_999999));
    }
}
