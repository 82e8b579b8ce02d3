/*
 * Base for a room UI component that owns a RoomPanelView of type T, builds and binds it in the
 * constructor, and passes show, hide and guide calls to it; room info is ignored here.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

public abstract class BaseRoomComponent<T extends RoomPanelView> extends BaseManager {
    protected T view;

    public BaseRoomComponent(View parent, RoomCallbacks.TopBarCallbacks listener){
        // createContentView() runs before subclass field initialisers, so it must not use subclass
        // fields.
        view = createContentView();
        view.bind(parent,listener);
    }

    @Override
    public void onRoomInfo(GiftListInfo room) {
        // do nothing
    }

    public void onShow() {
        view.show();
    }

    public void onHide() {
        view.hide();
    }

    public void showGuideIfNeeded() {
        view.showGuideIfNeeded();
    }

    /**
     * Called once from the base constructor, and the view it returns is bound at once to the
     * parent and listener.
     */
    protected abstract T createContentView();
}
