package com.galmeto.meshow.room.UI.hori;

import com.galmeto.kkbasiclib.BasicLibUtils;

/**
 * Horizontal fragment for guest rooms (room type 7).
 */
public class GuestHoriFragment extends HoriFragment {

    @Override
    public int getType() {
        return BasicLibUtils.RoomTypeMap.encodeHigh(7);
    }
}
