package com.galmeto.meshow.room.poplayout;

import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;

/**
 * Popup host anchored to the room's root view.
 */
public class RootPopupHost extends RoomPopup {

    public RootPopupHost(View rootView) {
        super(rootView);
    }
}
