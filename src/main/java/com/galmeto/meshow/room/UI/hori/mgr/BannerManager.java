package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;

/**
 * The banner of the horizontal room. It is shown once the room it belongs to is known; a tap on
 * it asks the fragment to refresh it.
 */
public class BannerManager extends BaseManager {
    private final View bannerView;
    private final RoomListeners.RefreshListener refreshListener;
    private CommonRoom room;

    public BannerManager(View rootView, Context context, RoomListeners.RefreshListener refreshListener) {
        super(context);
        this.refreshListener = refreshListener;
        this.bannerView = rootView != null ? rootView.findViewById(R.id.banner) : null;
        if (bannerView != null) {
            bannerView.setOnClickListener(v -> {
                if (this.refreshListener != null) {
                    this.refreshListener.onRefresh();
                }
            });
        }
    }

    public void setRoomInfo(CommonRoom room) {
        this.room = room;
        refresh();
    }

    /**
     * Shows the banner while a room is set and hides it otherwise.
     */
    public void refresh() {
        if (bannerView != null) {
            runOnMainThread(() -> bannerView.setVisibility(room != null ? View.VISIBLE : View.GONE));
        }
    }
}
