package com.galmeto.kkcommon.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a step of a view animation at the next frame (about 60 per second) on the main thread.
 */
final class FrameAnimationController {
    private static final long FRAME_DELAY_MILLIS = 1000 / 60;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private FrameAnimationController() {
    }

    static void requestAnimationFrame(Runnable runnable) {
        handler.postDelayed(runnable, FRAME_DELAY_MILLIS);
    }
}
