package com.galmeto.kkcommon.util.anim;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves views along paths described by {@link AnimConfig}.
 */
public class AnimHelper {

    /**
     * An animator (not started) that moves view from horizontal offset from to to (in pivot-X
     * units), its vertical offset following config.computeValue. Duration and delay are the
     * caller's.
     */
    public static ValueAnimator animate(View view, float from, float to, AnimConfig config) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            view.setTranslationX(value * config.getPivotX());
            view.setTranslationY(config.computeValue(value) * config.getPivotY());
            config.onUpdate(value);
        });
        return animator;
    }
}
