package com.galmeto.meshow.room.poplayout;

import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;

/**
 * Popup host of the nobility animations, anchored to the room view it is given.
 */
public class AniPopup extends RoomPopup {

    public AniPopup(View anchorView) {
        super(anchorView);
    }
}
