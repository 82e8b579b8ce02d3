/*
 * Shows a countdown as a series of number images in an ImageView, playing one loaded animation per
 * number on the main looper. start() posts countdownTask, which sets the image for remainingCount
 * and starts the animation. When each run ends, the animation listener decrements the count and
 * posts the next number 800 ms later. At zero it instead hides the container and calls
 * onCountdownFinished 800 ms later. release() cancels the animation, hides the container, removes
 * the queued countdownTask and drops every reference.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class CountdownAnimator {

    public interface CountdownListener {
        void onCountdownFinished();
    }

    private Context context;

    private ImageView numberImage;

    private Handler handler;
    private View container;

    /**
     * Starting number of the countdown; the constructor overwrites this default of 3.
     */
    private int remainingCount = 3;

    private Animation animation;

    private CountdownListener listener;

    public CountdownAnimator(Context context, View container, ImageView numberImage,
                             CountdownListener listener, int count) {
        this.context = context;
        this.listener = listener;
        handler = new Handler(this.context.getMainLooper());

        this.container = container;
        this.numberImage = numberImage;


        this.remainingCount = count;
        // Counts above 10 are capped, so passing 12 starts the countdown at 10.
        if(remainingCount > 10) remainingCount = 10;
        animation = AnimationUtils.loadAnimation(context, R.anim.kk_plugin_start_live_anim);
        animation.setAnimationListener(animationListener);
    }

    /**
     * Unlike the constructor, this does not cap the value at 10.
     */
    public void setCount(int count){
        this.remainingCount = count;
    }

    /**
     * start() posts this task, and so does each animation end that leaves a count above zero;
     * release() removes it by this reference.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            showNumber();
        }
    };

    private void showNumber() {

            try{
                // The drawable name is built from the count, so a count of 3 loads
                // "kk_meshow_push_countdown_3". On any exception the container is hidden and no
                // animation starts, so onAnimationEnd never fires and the chain stops.
                numberImage.setImageResource(ResourceUtil.getDrawableResId("kk_meshow_push_countdown_"+remainingCount));
                CommonUtil.announceForAccessibility(numberImage, remainingCount+"");
            }
            catch(Exception ex){
                container.setVisibility(View.GONE);
                return;
            }

        if(container.getVisibility() != View.VISIBLE){
            container.setVisibility(View.VISIBLE);
        }
        // The image is raised and redrawn before the animation starts; the end of that animation
        // drives the next step.
        numberImage.bringToFront();
        numberImage.invalidate();
        numberImage.startAnimation(animation);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // With a count of 3 the images are 3, 2, 1; after the animation for 1 the count
            // reaches 0 and the finish branch runs.
            remainingCount--;

            if (remainingCount <= 0) {
                remainingCount = 0;
                // release() nulls the handler, so an animation ending after release posts nothing.
                if(handler != null) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (container != null) {
                                container.setVisibility(View.GONE);
                            }
                            if (listener != null) {
                                listener.onCountdownFinished();
                            }
                        }
                    }, 800);
                }
            } else {
                if (handler != null) {
                    handler.postDelayed(countdownTask, 800);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    public void start() {
        if(handler != null) {
            handler.post(countdownTask);
        }
    }

    /**
     * The animation is cancelled only if it has not ended. The handler is nulled last, so later
     * start() calls and animation ends post nothing.
     */
    public void release() {
        if (animation != null && !animation.hasEnded()) {
            animation.cancel();
            animation = null;
        }

        if (numberImage != null) {
            numberImage.clearAnimation();
            numberImage = null;
        }

        if (container!= null) {
            container.setVisibility(View.GONE);
            container= null;
        }

        if (handler != null) {
            handler.removeCallbacks(countdownTask);
            handler = null;
        }

        listener = null;
    }

}
