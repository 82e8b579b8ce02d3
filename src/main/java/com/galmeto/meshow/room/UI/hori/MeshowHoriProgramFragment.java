package com.galmeto.meshow.room.UI.hori;

import com.galmeto.kkbasiclib.BasicLibUtils;

/**
 * Horizontal program room (room type 8).
 */
public class MeshowHoriProgramFragment extends HoriFragment {

    @Override
    public int getType() {
        return BasicLibUtils.RoomTypeMap.encodeHigh(8);
    }
}
