package com.galmeto.meshow.room.UI.base.mgr.view;

import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomPanelView;

/**
 * The room-info view a BasePopManager builds through createPresenter and uses as its content
 * view; it is bound with the room-info click callbacks.
 */
public interface BasePresenter extends RoomPanelView<RoomCallbacks.RoomInfoCallbacks> {
}
