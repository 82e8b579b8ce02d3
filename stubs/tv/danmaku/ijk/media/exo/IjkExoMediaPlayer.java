package tv.danmaku.ijk.media.exo;

import android.content.Context;

import tv.danmaku.ijk.media.player.KkAndroidMediaPlayer;

/**
 * Stand-in for the video player's ExoPlayer adapter (IjkExoMediaPlayer): playback is handed on
 * to the system player.
 */
public class IjkExoMediaPlayer extends KkAndroidMediaPlayer {

    private final Context context;

    public IjkExoMediaPlayer(Context context) {
        this.context = context;
    }
}
