package com.galmeto.kk.dynamic;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Overlay drawn over a VideoPlayer: it is handed the player and told of every state change
 * (VideoPlayer.STATE_*) and of a reset.
 */
public abstract class BaseVideoView extends FrameLayout {

    protected VideoPlayer player;

    public BaseVideoView(Context context) {
        super(context);
    }

    public void setDynamicVideoPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void onPlayStateChanged(int playerType, int playState) {
    }

    public void onReset() {
    }
}
