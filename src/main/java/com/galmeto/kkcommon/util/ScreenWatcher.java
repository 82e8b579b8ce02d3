package com.galmeto.kkcommon.util;

/**
 * Whether the room's controls are on screen or cleared away by the user's gesture.
 */
public class ScreenWatcher {

    public interface ScreenListener {
        /**
         * @param show true when the controls are shown again, false when the screen was cleared
         */
        void onScreenChanged(boolean show);
    }
}
