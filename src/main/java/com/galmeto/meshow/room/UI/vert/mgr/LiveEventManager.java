package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

/**
 * The vertical room's manager for live events. It is built with the room, registers with the
 * group manager like every manager, and keeps the room view and the bar listener that the events
 * report to.
 */
public class LiveEventManager extends BaseManager {
    private final View rootView;
    private final RoomCallbacks.BarListener barListener;

    public LiveEventManager(Context context, View rootView, RoomCallbacks.BarListener barListener) {
        super(context);
        this.rootView = rootView;
        this.barListener = barListener;
    }
}
