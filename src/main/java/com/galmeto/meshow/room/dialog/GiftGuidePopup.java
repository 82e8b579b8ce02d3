/*
 * Full-screen gift-guide tip that scales in when shown. It fades out after 3 seconds or when the
 * tip is tapped, then dismisses. It registers for the activity's destroy callback when built and
 * unregisters on dismissal; an activity destroyed while it shows dismisses it and drops the
 * dialog.
 */
package com.galmeto.meshow.room.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.ActivityContextWrapper;
import com.galmeto.kkcommon.activity.ActivityContextWrapper.DestroyListener;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.meshow.room.R;

public class GiftGuidePopup implements DestroyListener {
    private Context context;
    private Dialog dialog;
    private View popupView;
    private TextView tipText;
    private RelativeLayout tipLayout;
    private Handler handler = new Handler(Looper.getMainLooper());

    public GiftGuidePopup(Context context) {
        this.context = context;
        popupView = LayoutInflater.from(context).inflate(R.layout.kk_common_gift_guide_layout, null);
        tipText = (TextView)popupView.findViewById(R.id.tv_tip);
        tipText.setOnClickListener(v -> animateOut());
        tipLayout = (RelativeLayout) popupView.findViewById(R.id.rl_tip);
        tipLayout.setOnClickListener(v -> animateOut());
        dialog = new Dialog(this.context, R.style.Theme_KKFullScreenDialog);
        dialog.setCanceledOnTouchOutside(false);
        // Pairs with removeDestroyCallback in the dismiss listener below.
        ActivityContextWrapper.attachInjector(this.context, wrapper -> wrapper.addDestroyCallback(this));
        dialog.setOnDismissListener(dialog -> ActivityContextWrapper.attachInjector(this.context, wrapper -> wrapper.removeDestroyCallback(this)));
    }

    public void show() {
        // Writes 1 to the guide-gift setting on every call, even when the dialog is already
        // showing.
        CommonSetting.getInstance().setKeyShowGuideGift(1);
        dialog.setContentView(popupView);
        // A second call while showing does not restart the animation or the timer.
        if(!dialog.isShowing()) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Sized to the screen's shorter side by its longer side.
            layoutParams.width = AppEnvironment.screenMinSide;
            layoutParams.height = AppEnvironment.screenMaxSide;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            animateIn();
            // Auto-dismiss after 3000 ms. animateOut removes this pending run, so a tap before
            // then leaves only one fade.
            handler.postDelayed(() -> {
                animateOut();
            }, 3000);
        }
    }

    private void animateIn() {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(tipText, "scaleX", 0f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(tipText, "scaleY", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2);
        // Both axes grow from 0 to full size in 300 ms.
        set.setDuration(300);
        set.start();
    }

    private void animateOut() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tipText, "alpha", 1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // dialog is null after onContextDestroy, so a fade that ends after that dismisses
                // nothing.
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        fadeOut.start();
        // Cancels every pending run on this handler, including the 3-second timer.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onContextDestroy() {
        if(dialog != null) {
            // Dismissal also fires the dismiss listener, which unregisters the destroy callback.
            dialog.dismiss();
            dialog = null;
        }
    }
}
