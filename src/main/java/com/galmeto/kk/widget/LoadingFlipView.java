/*
 * Builds a two-sided card from two stacked full-size image views and flips it once: the front
 * image turns edge-on, then the back image swings round past its rest angle and settles. initViews
 * reads the images and a start delay from layout attributes and builds the animators. playAnim
 * chains the animators into one sequence and starts it. Attaching to a window starts the flip, at
 * once or after the delay, and detaching cancels it, so the flip plays again on each attach.
 */
package com.galmeto.kk.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmeto.kk.R;

import java.util.ArrayList;
import java.util.List;

import static com.galmeto.kkcommon.util.Logger.info;

public class LoadingFlipView extends FrameLayout {

    private static final String UI_LOG_TAG = "LoadingFlipView";

    private ImageView backView;

    private ImageView frontView;

    /**
     * Holds the front animator followed by the back animator; playAnim gives the set this order,
     * so the back only moves after the front has finished.
     */
    private List<Animator> animList = new ArrayList<>();

    private AnimatorSet animSet;

    /**
     * Milliseconds to wait after attach before playing; zero or less plays at once.
     */
    private int startDelay = 0;

    public LoadingFlipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public LoadingFlipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        info(UI_LOG_TAG, "initViews context = " + context + " attrs = " + attrs);
        int frontResId = 0;
        int backResId = 0;
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingFilp);
            // Styleable index 2 is the front image, 0 the back image and 1 the start delay; a
            // missing image gives id 0, which the checks below skip.
            frontResId = a.getResourceId(2, 0);
            backResId = a.getResourceId(0, 0);
            startDelay = a.getInt(1, 0);
            a.recycle();
        }
        frontView = new ImageView(context);
        frontView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (frontResId > 0) {
            frontView.setImageResource(frontResId);
        }
        backView = new ImageView(getContext());
        backView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The back starts at 270 degrees, edge-on and so unseen, which is the angle where the
        // front ends.
        backView.setRotationY(-90 + 360);
        if (backResId > 0) {
            backView.setImageResource(backResId);
        }

        // The back is added first so that the front, added last, is drawn on top of it.
        addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frontView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        buildAnimators();
    }

    private void buildAnimators() {
        animList.clear();
        // The front turns from 360 to 270 degrees in 350 ms and ends edge-on.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(frontView, View.ROTATION_Y, 360, -90 + 360).setDuration(350);
        animList.add(anim1);
        // Back keyframes over 800 ms: 270 to 180 by 350 ms, overshoot to 155 at 500 ms, swing to
        // 195 at 650 ms, settle at 180 at the end.
        Keyframe k1 = Keyframe.ofFloat(0f, -90 + 360);
        Keyframe k2 = Keyframe.ofFloat(7f / 16f, 0 + 180 );
        Keyframe k3 = Keyframe.ofFloat(10f / 16f, -25 + 180 );
        Keyframe k4 = Keyframe.ofFloat(13f / 16f, 15 + 180);
        Keyframe k5 = Keyframe.ofFloat(1f, 0 + 180);
        PropertyValuesHolder value = PropertyValuesHolder.ofKeyframe("rotationY", k1, k2, k3, k4, k5);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(backView, value).setDuration(800);
        animList.add(anim2);

        animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                info(UI_LOG_TAG, "onAnimationStart animation = " + animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                info(UI_LOG_TAG, "onAnimationEnd animation = " + animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                info(UI_LOG_TAG, "onAnimationCancel animation = " + animation);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                info(UI_LOG_TAG, "onAnimationRepeat animation = " + animation);

            }
        });
    }

    /**
     * 开始旋转动画
     */
    public void playAnim() {
        info(UI_LOG_TAG, "playAnim mAnimList = " + animList + " mAnimSet = " + animSet);
        // A set that is already running is left alone, so repeated calls don't restart the flip
        // midway.
        if (null != animList && animList.size() != 0 && null != animSet && !animSet.isStarted()) {
            animSet.playSequentially(animList);
            animSet.start();
        }
    }

    /**
     * 停止旋转动画
     */
    public void stopAnim() {
        info(UI_LOG_TAG, "stopAnim  mAnimSet = " + animSet);
        if (null != animSet && animSet.isStarted()) {
            animSet.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (startDelay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAnim();
                }
            }, startDelay);
        } else {
            playAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }
}
