package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.room.MeshowRoomAction;

/**
 * The vertical room's handle on its video: every call goes to the room action that plays it.
 */
public class VideoPlayerManager {
    private final MeshowRoomAction roomAction;

    public VideoPlayerManager(MeshowRoomAction roomAction) {
        this.roomAction = roomAction;
    }

    public void show() {
        roomAction.showVideo();
    }

    public void hide() {
        roomAction.hide();
    }

    public void hideVideo() {
        roomAction.hideVideo();
    }

    public void setVideoVisible(boolean visible) {
        if (visible) {
            roomAction.showVideo();
        } else {
            roomAction.hideVideo();
        }
    }

    /**
     * Pauses playback; resume() on the room action starts it again.
     */
    public void stop() {
        roomAction.pause();
    }

    public void stopPlayer() {
        roomAction.onStop();
    }
}
