/*
 * Shared non-instantiable MoveListener that adds no behaviour, used as a default.
 */
package com.galmeto.meshow.room.UI.vert;

import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

final class NoopHandler implements RoomCallbacks.MoveListener {
    static final RoomCallbacks.MoveListener INSTANCE = new NoopHandler();

    private NoopHandler(){}

}
