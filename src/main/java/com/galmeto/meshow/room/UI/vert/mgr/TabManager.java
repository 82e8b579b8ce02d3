package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.meshow.room.R;

/**
 * The tab bar at the bottom of the room. Its gift button (btn_gift) goes to the gift bar listener;
 * the bar is told when it is shown.
 */
public class TabManager extends BaseManager {
    protected final View rootView;
    protected final RoomListeners.GiftBarListener giftBarListener;

    public TabManager(View rootView, RoomListeners.GiftBarListener giftBarListener) {
        super();
        this.rootView = rootView;
        this.giftBarListener = giftBarListener;
        View giftButton = rootView == null ? null : rootView.findViewById(R.id.btn_gift);
        if (giftButton != null && giftBarListener != null) {
            giftButton.setOnClickListener(v -> giftBarListener.onGiftClick());
        }
    }

    @Override
    public void onShow() {
        if (giftBarListener != null) {
            giftBarListener.onGiftBarShown();
        }
    }
}
