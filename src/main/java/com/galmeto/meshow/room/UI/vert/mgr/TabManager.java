package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;
import android.widget.Checkable;

import com.galmeto.meshow.room.R;

/**
 * The tab bar at the bottom of the room. Its buttons go to the gift bar listener: gift (btn_gift),
 * rotate (btn_rotate), the danmaku switch (btn_danmaku, checked while danmaku is on), exit
 * (btn_close) and more (btn_more); a layout without one leaves it out. The bar is told when it is
 * shown.
 */
public class TabManager extends BaseManager {
    protected final View rootView;
    protected final RoomListeners.GiftBarListener giftBarListener;

    public TabManager(View rootView, RoomListeners.GiftBarListener giftBarListener) {
        super();
        this.rootView = rootView;
        this.giftBarListener = giftBarListener;
        if (rootView != null && giftBarListener != null) {
            wire(R.id.btn_gift, v -> giftBarListener.onGiftClick());
            wire(R.id.btn_rotate, v -> giftBarListener.onRotate());
            wire(R.id.btn_danmaku, v -> giftBarListener.onDanmakuSwitch(((Checkable) v).isChecked()));
            wire(R.id.btn_close, v -> giftBarListener.onExitClick());
            wire(R.id.btn_more, v -> giftBarListener.onMoreClick());
        }
    }

    private void wire(int id, View.OnClickListener listener) {
        View button = rootView.findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    @Override
    public void onShow() {
        if (giftBarListener != null) {
            giftBarListener.onGiftBarShown();
        }
    }
}
