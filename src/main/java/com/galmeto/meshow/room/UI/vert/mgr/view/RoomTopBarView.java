/*
 * Base top bar for the vertical room. bind looks up the top layout and wires the exit, audience,
 * report and share buttons to the callback. show and hide slide the layout between -500 px and its
 * bind-time translation over 300 ms. Exiting may first show a full-screen guide overlay, tracked
 * in guideLayout and governed by the exit-guide flag in AppSettings; dismissing the overlay clears
 * that flag. Subclasses override onExit and onReport to add steps before the callback's onExit.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.db.UserGuideDatabase;
import com.galmeto.meshow.room.struct.GuideRecord;

public class RoomTopBarView<T extends RoomCallbacks.TopBarCallbacks> implements RoomPanelView<T> {
    private View topLayout;
    private View rootView;
    private float topLayoutY;
    private T callback;
    /**
     * Last inflated exit-guide overlay, kept so that addGuideView won't stack a second one and
     * hideGuide can remove it; it stays set after removal, when isShown reports false.
     */
    private RelativeLayout guideLayout;

    @Override
    public void bind(View rootView, final T callback) {
        this.rootView = rootView;
        this.callback = callback;
        topLayout = rootView.findViewById(R.id.top_layout);
        // The translation at bind time is the resting position that show and hide animate to and
        // from, so bind must run before either.
        topLayoutY = topLayout.getTranslationY();
        // Each button is optional in the layout; a missing one is left unwired.
        View btnExit = rootView.findViewById(R.id.btn_exit);
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExit();
                }
            });
        }
        View btnAudience = rootView.findViewById(R.id.btn_audience);
        if (btnAudience != null) {
            btnAudience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAudience();
                }
            });
        }
        View btnReport = rootView.findViewById(R.id.btn_report);
        if (btnReport != null) {
            btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onReportClick();
                }
            });
        }
        View btnShare = rootView.findViewById(R.id.btn_share);
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onShare();
                }
            });
        }
    }

    @Override
    public void show() {
        // While the app is in the background, the layout jumps straight to its resting position
        // instead of animating.
        if (KKCommonApplication.getInstance().isInBackground()) {
            topLayout.setTranslationY(topLayoutY);
        } else {
            // The slide always starts at -500 px, above the resting spot, whatever the layout's
            // current translation.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(-500, topLayoutY);
            valueAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                topLayout.setTranslationY(value);
            });
            valueAnimator.setDuration(300);
            valueAnimator.start();
        }
    }

    @Override
    public void hide() {
        // This is the reverse of show: from the resting position to -500 px over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(topLayoutY, -500);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            topLayout.setTranslationY(value);
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    public void onExit(){
        UserGuideDatabase userGuideDatabase = UserGuideDatabase.getInstance(rootView.getContext());
        long curId = userGuideDatabase.getCurrentUserId();
        GuideRecord guideRecord = userGuideDatabase.queryGuide(curId);
        // Shows the exit guide instead of leaving only when a record exists for the current user,
        // it started less than 300000 ms (5 min) ago, and the flag is on. Showing the guide does
        // not exit; e.g. a record 6 minutes old gives 360000 >= 300000, so the callback's onExit
        // runs.
        if (guideRecord != null) {
            if (System.currentTimeMillis() - guideRecord.startTime < 300000) {
                if (AppSettings.getInstance().getShowExitLiveRoomGuide()) {
                    addGuideView(rootView.getContext(),(RelativeLayout) rootView);
                } else {
                    callback.onExit();
                }
            } else {
                callback.onExit();
            }
        } else {
            callback.onExit();
        }
    }

    public void onReport(){
        // No-op here; subclasses override it
    }

    @Override
    public void showGuideIfNeeded() {
        // rootView must be a RelativeLayout, since the overlay is added to it through a cast.
        if (AppSettings.getInstance().getShowExitLiveRoomGuide()) {
            addGuideView(rootView.getContext(), (RelativeLayout) rootView);
        }
    }

    public void addGuideView(Context context, RelativeLayout parentLayout) {
        // isShown is false once the overlay has been removed or its parent is hidden, and then a
        // fresh overlay is inflated; a visible overlay is never duplicated.
        if (guideLayout != null && guideLayout.isShown()) {
            return;
        }
        // Inflated with no parent, so the full-size params are set by hand before the overlay is
        // added over the root.
        guideLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kk_guide_room_updown, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        guideLayout.setLayoutParams(params);
        guideLayout.setBackgroundResource(R.color.kk_transparent_70);
        parentLayout.addView(guideLayout);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap removes the overlay and turns the flag off, so showGuideIfNeeded and
                // onExit stop showing it unless the flag is set again.
                parentLayout.removeView(guideLayout);
                AppSettings.getInstance().setShowExitLiveRoomGuide(false);
            }
        });
    }

    public boolean hideGuide() {
        // Returns true only when it removed a visible overlay, which tells the caller something
        // was dismissed; it clears the flag the same way a tap does.
        if (guideLayout != null && guideLayout.isShown()) {
            ((RelativeLayout)rootView).removeView(guideLayout);
            AppSettings.getInstance().setShowExitLiveRoomGuide(false);
            return true;
        }
        return false;
    }
}
