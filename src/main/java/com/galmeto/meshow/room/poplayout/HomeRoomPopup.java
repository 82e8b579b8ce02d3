package com.galmeto.meshow.room.poplayout;

import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;

/**
 * Popup host of the home screen, anchored to the home fragment's root view.
 */
public class HomeRoomPopup extends RoomPopup {

    public HomeRoomPopup(View anchorView) {
        super(anchorView);
    }
}
