package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

public abstract class BaseRoomComponent<T extends RoomPanelView> extends BaseManager {
    protected T view;

    public BaseRoomComponent(View parent, RoomCallbacks.PanelCallback listener){
        // createView() runs before subclass field initialisers, so it must not use subclass
        // fields.
        view = createView();
        view.bind(parent,listener);
    }

    @Override
    public void onRoomInfo(RoomNode room) {
        // do nothing
    }

    public void onShow() {
        view.show2();
    }

    public void onHide() {
        view.hide();
    }

    public void onDestroy2() {
        view.showGuideIfNeeded();
    }

    protected abstract T createView();
}
