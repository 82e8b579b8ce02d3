/*
 * Adds a clickable info area to the user info bar; a tap there calls onInfoClick, and show and
 * hide toggle the area's visibility.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.mgr.view.BasePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class RoomInfoClickView extends RoomUserInfoView implements BasePresenter {
    private View infoPanel;

    @Override
    public void bind(View rootView, RoomCallbacks.RoomInfoCallbacks listener) {
        super.bind(rootView, listener);
        // The listener must also implement RoomCallbacks.HostCallbacks, because the click handler
        // casts it when a tap happens.
        View infoPanel = rootView.findViewById(R.id.base_roominfo_view);
        this.infoPanel = infoPanel;
        if (infoPanel != null) {
            infoPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RoomCallbacks.HostCallbacks)listener).onInfoClick();
                }
            });
        }
    }

    @Override
    public void show() {
        // show and hide do nothing if the layout lacks base_roominfo_view or bind hasn't run yet.
        if (infoPanel != null) {
            infoPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (infoPanel != null) {
            infoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The info area has no guide to show.
     */
    @Override
    public void showGuideIfNeeded() {
    }
}
