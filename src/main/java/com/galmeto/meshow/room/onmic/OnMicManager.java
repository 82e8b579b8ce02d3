package com.galmeto.meshow.room.onmic;

import android.view.View;

import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

/**
 * Going on mic in a mic room: holds the room view, the room the requests go to and the callback
 * that asks the fragment for login and for the camera and microphone permissions.
 */
public class OnMicManager {
    private final View rootView;
    private final RoomControl room;
    private final RoomCallbacks.PermissionHandler permissionHandler;

    public OnMicManager(View rootView, RoomControl room, RoomCallbacks.PermissionHandler permissionHandler) {
        this.rootView = rootView;
        this.room = room;
        this.permissionHandler = permissionHandler;
    }
}
