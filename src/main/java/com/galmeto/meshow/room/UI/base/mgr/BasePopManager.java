package com.galmeto.meshow.room.UI.base.mgr;

import android.view.View;

import com.galmeto.meshow.room.UI.base.mgr.view.BasePresenter;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

/**
 * Base for the managers whose content view is a presenter of the room info. The view is built and
 * bound with the panel callback when the manager is constructed, as in BaseRoomComponent.
 */
public abstract class BasePopManager extends BaseManager {
    protected RoomPanelView view;

    public BasePopManager(View viewRoot, RoomCallbacks.PanelCallback panelCallback) {
        // createContentView() runs before subclass field initialisers, so it must not use subclass
        // fields. A RoomInfoClickView takes the callback as its RoomInfoCallbacks and HostCallbacks,
        // so the callback must implement those too.
        view = createContentView();
        view.bind(viewRoot, panelCallback);
    }

    protected abstract BasePresenter createPresenter();

    protected abstract RoomPanelView createContentView();
}
