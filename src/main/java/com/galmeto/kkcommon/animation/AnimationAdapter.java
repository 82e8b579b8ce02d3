package com.galmeto.kkcommon.animation;

import android.view.animation.Animation;

/**
 * Animation listener with empty methods, so a caller overrides only the events it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
