package com.galmeto.meshow.room.poplayout;

import android.view.View;

/**
 * Full-screen room popup window around a given content view.
 */
public class RoomPopWindow extends BasePopWindow {

    public RoomPopWindow(View contentView) {
        super(contentView);
    }
}
