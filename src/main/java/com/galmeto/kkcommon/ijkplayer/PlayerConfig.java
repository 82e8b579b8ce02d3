package com.galmeto.kkcommon.ijkplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player options of the video view, kept in their own preferences file. Each option has a default
 * that applies until something stores another value: the ijk player on a SurfaceView, software
 * decoding, no background play.
 */
public class PlayerConfig {
    // Values of getPlayerType, matching the cases in IjkVideoView.createPlayer
    public static final int PLAYER_ANDROID_MEDIA = 1;
    public static final int PLAYER_IJK_MEDIA = 2;
    public static final int PLAYER_IJK_EXO = 3;

    private static final String PREFS_NAME = "kk_player_config";

    private final SharedPreferences preferences;

    public PlayerConfig(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getPlayerType() {
        return preferences.getInt("player_type", PLAYER_IJK_MEDIA);
    }

    public boolean isSurfaceViewEnabled() {
        return preferences.getBoolean("enable_surface_view", true);
    }

    public boolean isTextureViewEnabled() {
        return preferences.getBoolean("enable_texture_view", false);
    }

    public boolean isNoViewEnabled() {
        return preferences.getBoolean("enable_no_view", false);
    }

    public boolean isMediaCodecEnabled() {
        return preferences.getBoolean("using_media_codec", false);
    }

    public boolean isMediaCodecAutoRotateEnabled() {
        return preferences.getBoolean("using_media_codec_auto_rotate", false);
    }

    public boolean isOpenSlesEnabled() {
        return preferences.getBoolean("using_opensl_es", false);
    }

    /**
     * Empty means the default overlay format (RV32) is used.
     */
    public String getPixelFormat() {
        return preferences.getString("pixel_format", "");
    }

    public boolean isTextureMediaPlayerEnabled() {
        return preferences.getBoolean("enable_texture_media_player", false);
    }

    public boolean isBackgroundPlayEnabled() {
        return preferences.getBoolean("enable_background_play", false);
    }
}
