package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

/**
 * The gift panel of a room whose gifts can go to the artists and members listed in the shared
 * GiftSelection extras.
 */
public class RoomGiftPopup extends VertRoomGiftPopup {

    public RoomGiftPopup(Context context, View anchor) {
        super(context, anchor);
    }
}
