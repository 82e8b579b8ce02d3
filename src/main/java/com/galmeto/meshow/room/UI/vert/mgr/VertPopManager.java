/*
 * A BasePopManager for the vertical room whose presenter and content view are both a
 * RoomInfoClickView. createContentView calls createPresenter, so each call builds a new
 * RoomInfoClickView.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.meshow.room.UI.base.mgr.BasePopManager;
import com.galmeto.meshow.room.UI.base.mgr.view.BasePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoClickView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

public class VertPopManager extends BasePopManager {
    public VertPopManager(View viewRoot, RoomCallbacks.PanelCallback onPanelClickListener) {
        super(viewRoot, onPanelClickListener);
    }

    @Override
    protected BasePresenter createPresenter() {
        return new RoomInfoClickView();
    }

    @Override
    protected RoomPanelView createContentView() {
        return createPresenter();
    }

}
