package com.galmeto.meshow.room;

/**
 * A callback that receives a single text value.
 */
public interface OnStringListener {

    void onText(String text);
}
