/*
 * Supplies a TitleBar whose bar is a tappable guide view rather than a normal title: the title is
 * hidden and no icons are set. getBarView() inflates the guide layout on each call and forwards
 * taps to the PollingStarter callback's onTick().
 */
package com.galmeto.kk.main.homeFrag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.ui.TitleBar;

public class StartPlayGuide implements TitleBar {

    private View guideView;

    private Context context;

    /**
     * Receives onTick() whenever the guide view is tapped.
     */
    private final PollingStarter.Callback callback;

    public StartPlayGuide(Context context, PollingStarter.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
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
        return -1;
    }

    @Override
    public int getBackgroundColor() {
        // Returns a style resource id from this colour getter.
        return R.style.KKTopGuideAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public View getBarView() {
        // A fresh view is inflated on every call, replacing the stored reference.
        guideView = LayoutInflater.from(context).inflate(R.layout.kk_home_startplay_guide, null);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTick();
            }
        });
        return guideView;
    }

    @Override
    public void recycle() {

    }
}
