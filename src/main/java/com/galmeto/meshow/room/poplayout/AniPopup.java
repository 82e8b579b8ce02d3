package com.galmeto.meshow.room.poplayout;

import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;

/**
 * Popup host of the nobility animations, anchored to the room view it is given.
 */
public class AniPopup extends RoomPopup {

    /**
     * While set, showWithGravity shows nothing.
     */
    private boolean hidden;

    public AniPopup(View anchorView) {
        super(anchorView);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void showWithGravity(int gravity) {
        if (!hidden) {
            super.showWithGravity(gravity);
        }
    }
}
