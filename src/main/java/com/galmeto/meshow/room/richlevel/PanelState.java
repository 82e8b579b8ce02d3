/*
 * Holds a position readable through a getter, plus an optional listener that clearListener drops.
 */
package com.galmeto.meshow.room.richlevel;

public class PanelState {

    private static final String TAG = PanelState.class.getSimpleName();

    private int position;

    private PanelStateListener listener;

    public interface PanelStateListener {

    }

    public int getPosition() {
        return position;
    }

    public void clearListener() {
        listener = null;
    }
}
