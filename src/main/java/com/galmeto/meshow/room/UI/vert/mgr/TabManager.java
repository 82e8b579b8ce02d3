package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

/**
 * The tab bar at the bottom of the room. Its gift, more and exit buttons go to the gift bar
 * listener; the bar is told when it is shown.
 */
public class TabManager extends BaseManager {
    protected final View rootView;
    protected final RoomListeners.GiftBarListener giftBarListener;

    public TabManager(View rootView, RoomListeners.GiftBarListener giftBarListener) {
        super();
        this.rootView = rootView;
        this.giftBarListener = giftBarListener;
    }

    @Override
    public void onShow() {
        if (giftBarListener != null) {
            giftBarListener.onGiftBarShown();
        }
    }
}
