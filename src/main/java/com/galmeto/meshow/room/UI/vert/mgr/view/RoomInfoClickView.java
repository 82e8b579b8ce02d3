package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class RoomInfoClickView extends RoomUserInfoView {
    @Override
    public void bind(View rootView, RoomCallbacks.RoomInfoCallbacks listener) {
        super.bind(rootView, listener);
        // The listener must also implement HostCallbacks, or the cast fails when the panel is
        // clicked. A missing panel is left unwired.
        View infoPanel = rootView.findViewById(R.id.base_roominfo_view);
        if (infoPanel != null) {
            infoPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RoomCallbacks.HostCallbacks)listener).onInfoClick();
                }
            });
        }
    }
}
