package com.galmeto.kkcommon.util;

import android.view.animation.TranslateAnimation;

/**
 * Small factories for view animations.
 */
public class AnimationUtil {

    /**
     * A move by absolute pixel offsets, from (fromX, fromY) to (toX, toY), over duration ms.
     */
    public static TranslateAnimation createTranslateAnimation(long duration, float fromX, float toX,
                                                              float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        return animation;
    }
}
