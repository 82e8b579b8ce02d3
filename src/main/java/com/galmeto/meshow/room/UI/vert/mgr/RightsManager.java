package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.meshow.AppSettings;

/**
 * The current user's rights in the room. When the anchor loses the right to show video the video
 * is hidden, and it comes back with the right.
 */
public class RightsManager extends BaseManager {
    private final View rootView;
    private final RoomPopup popup;
    private final RoomListeners.VideoChangeListener videoChangeListener;
    private boolean actorRight = true;
    private boolean visitor;

    public RightsManager(Context context, View rootView, RoomPopup popup, RoomListeners.VideoChangeListener videoChangeListener) {
        super(context);
        this.rootView = rootView;
        this.popup = popup;
        this.videoChangeListener = videoChangeListener;
    }

    /**
     * Reads the login state again; a visitor's open popup is closed.
     */
    public void refresh() {
        visitor = AppSettings.getInstance().isVisitor();
        if (visitor && popup != null && popup.isShowing()) {
            popup.dismissPopup();
        }
    }

    public void onActorRightBack() {
        actorRight = true;
        if (videoChangeListener != null) {
            runOnMainThread(() -> videoChangeListener.onVideoChange(true));
        }
    }

    public void onActorRightLost() {
        actorRight = false;
        if (videoChangeListener != null) {
            runOnMainThread(() -> videoChangeListener.onVideoChange(false));
        }
    }

    public boolean hasActorRight() {
        return actorRight;
    }

    public boolean isVisitor() {
        return visitor;
    }
}
