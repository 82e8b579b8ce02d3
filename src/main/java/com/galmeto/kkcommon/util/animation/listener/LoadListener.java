package com.galmeto.kkcommon.util.animation.listener;

import com.galmeto.kkcommon.util.animation.AnimatedDrawable;

/**
 * Events of an {@link com.galmeto.kkcommon.util.animation.AnimationLoader} load; override the
 * ones needed. All are called on the main thread.
 */
public class LoadListener {

    /**
     * The file is decoded; drawable is already set on the target view, if one was given.
     */
    public void onLoaded(AnimatedDrawable drawable) {
    }

    public void onFailed(String uri) {
    }

    public void onAnimationStart(AnimatedDrawable drawable) {
    }

    /**
     * The last play has ended.
     */
    public void onAnimationEnd(AnimatedDrawable drawable) {
    }
}
