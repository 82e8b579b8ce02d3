package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;

/**
 * The anchor info at the top of the horizontal room.
 */
public class HoriInfoPanel {
    private final Context context;
    private final View rootView;
    private final long roomId;
    private final int roomMode;
    private final RoomListeners.PlayerListener playerListener;
    private long wonderfulCount;

    public HoriInfoPanel(Context context, View rootView, long roomId, int roomMode, RoomListeners.PlayerListener playerListener) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.roomMode = roomMode;
        this.playerListener = playerListener;
    }

    public void setWonderfulCount(long count) {
        wonderfulCount = count;
    }

    public long getWonderfulCount() {
        return wonderfulCount;
    }
}
