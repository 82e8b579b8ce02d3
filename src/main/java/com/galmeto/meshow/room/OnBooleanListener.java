package com.galmeto.meshow.room;

/**
 * A callback that reports an on or off state.
 */
public interface OnBooleanListener {

    void onToggle(boolean enable);
}
