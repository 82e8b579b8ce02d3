package com.galmeto.meshow.room.UI.hori.mgr;

import android.view.View;

import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;
import com.galmeto.meshow.room.UI.vert.mgr.TabManager;

/**
 * The tab bar of the horizontal room; its gift bar events go to the given listener.
 */
public class HoriTabManager extends TabManager {

    public HoriTabManager(View rootView, RoomListeners.GiftBarListener giftBarListener) {
        super(rootView, giftBarListener);
    }

    @Override
    public int getManagerType() {
        return 2;
    }
}
