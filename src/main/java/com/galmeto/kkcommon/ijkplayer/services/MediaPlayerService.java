package com.galmeto.kkcommon.ijkplayer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galmeto.kkcommon.util.Logger;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * Keeps a player alive while no video view shows it (background play). A view hands its player
 * over with setMediaPlayer before it goes away and takes it back with getMediaPlayer; setting
 * null only drops the reference, the player itself is released by whoever holds it next.
 */
public class MediaPlayerService extends Service {

    private static KkIMediaPlayer mediaPlayer;

    public static Intent newIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        try {
            context.startService(newIntent(context));
        } catch (Exception e) {
            // Starting a service is refused while the app is in the background on newer systems;
            // the held player stays usable either way.
            Logger.error("MediaPlayerService", "start failed: " + e);
        }
    }

    public static synchronized void setMediaPlayer(KkIMediaPlayer player) {
        mediaPlayer = player;
    }

    public static synchronized KkIMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
