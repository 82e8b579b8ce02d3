package com.galmeto.meshow.room.UI.base;

/**
 * Told by the mic room to start over when the member menu closes.
 */
public interface ReinitListener {

    void onReinit();
}
