/*
 * Stores the room info handed to onRoomInfo, replacing any earlier one, alongside the context,
 * view and listener given at construction.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;

public class RoomInfoPanel extends BaseManager {

    private final Context hostContext;
    private final View view;
    private GiftListInfo roomInfo;
    private RoomCallbacks.RoomInfoListener listener;

    public RoomInfoPanel(Context cxt, View view, RoomCallbacks.RoomInfoListener listener) {
        hostContext = cxt;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onRoomInfo(GiftListInfo info) {
        roomInfo = info;
    }
}
