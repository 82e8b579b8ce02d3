/*
 * Shows a logo image that fades from opaque to a lower opacity and back, again and again. Each run
 * picks the next opacity and duration from small cycles and starts a reverse-repeating alpha
 * animator. It then posts message 1, so the handler starts the next run 60 seconds after this one
 * ends. stopLogo removes those messages and cancels the animator.
 */
package com.galmeto.kkcommon.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.Logger;

public class WatermarkView extends ImageView {
    public WatermarkView(Context context) {
        super(context);
        setupLogo();
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLogo();
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLogo();
    }

    private final float percentScale = 100f;
    private final String tag = WatermarkView.class.getSimpleName();
    private ObjectAnimator logoAnimator;

    /**
     * The view is neither focusable nor clickable, so it takes no input; the first run starts
     * during construction.
     */
    private void setupLogo() {
        setFocusable(false);
        setClickable(false);
        setImageResource(R.drawable.kk_watermark_logo);
        setAlpha(1.0f);
        startLogoAnimation();
    }

    public void stopLogo() {
        // Removes every pending message, so no further run is scheduled.
        handler.removeCallbacksAndMessages(null);
        if (logoAnimator != null) logoAnimator.cancel();
    }

    private int animDurationSec = 7;
    private int transparency = 80;
    private final int repeatIntervalMs = 60000;

    public void startLogoAnimation() {
        Logger.verbose(tag, ">>>>startLogoAmination ");
        int trans = getLogoAnimationTransparent();
        int dur = getLogoAnimationDuration();
        Logger.info(tag, "start logo aniamtion dur=" + dur + ",trans : " + trans);

        if (logoAnimator == null) {
            // Created once and reused; later runs only change the target value. Repeating once in
            // REVERSE fades down and then back up.
            logoAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, trans / percentScale});
            logoAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            logoAnimator.setRepeatCount(1);
        } else {
            logoAnimator.setFloatValues(1.0f, trans / percentScale);
        }
        // Each direction gets half the duration, so a 5-second run takes 2500 ms down and 2500 ms
        // up.
        logoAnimator.setDuration(dur * 1000 / 2);
        logoAnimator.start();

        // Any queued run is removed first, so only one is pending at a time. It fires at start
        // plus duration plus 60 seconds; for a 5-second run that is 65 seconds.
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), dur * 1000 + repeatIntervalMs);
    }

    /**
     * Created without a Looper, so it uses the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startLogoAnimation();
                    break;
            }
        }

    };

    private int getLogoAnimationTransparent() {
        // Cycles the lowest opacity percent from 80 to 50 to 30 and back to 80. The field starts
        // at 80, so the first run fades to 50, that is alpha 0.5. Any other value gives 10.
        int trans = 10;
        switch (transparency) {
            case 80:
                trans = 50;
                break;
            case 50:
                trans = 30;
                break;
            case 30:
                trans = 80;
                break;
        }
        transparency = trans;
        return trans;
    }

    private int getLogoAnimationDuration() {
        // Alternates between 5 and 7 seconds; the field starts at 7, so the first run lasts 5
        // seconds.
        int dur = 5;
        switch (animDurationSec) {
            case 5:
                dur = 7;
                break;
        }
        animDurationSec = dur;
        return dur;
    }

}
