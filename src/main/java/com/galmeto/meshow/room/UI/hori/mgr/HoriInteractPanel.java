package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;

/**
 * The interaction panel at the bottom of the horizontal room. It closes the input when the room
 * hides.
 */
public class HoriInteractPanel extends BaseManager {
    private final View rootView;
    private final RoomListeners.UiListener uiListener;

    public HoriInteractPanel(Context context, View rootView, RoomListeners.UiListener uiListener) {
        super(context);
        this.rootView = rootView;
        this.uiListener = uiListener;
    }

    @Override
    public void onHide() {
        if (uiListener != null) {
            uiListener.onDismiss();
        }
    }
}
