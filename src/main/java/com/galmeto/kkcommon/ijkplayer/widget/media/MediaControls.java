package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Playback controls that IjkVideoView shows and hides on touch. android.widget.MediaController
 * has these members, so a subclass of it that implements this interface can be handed to
 * IjkVideoView.setMediaController.
 */
public interface MediaControls {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();
}
