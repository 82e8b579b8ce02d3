package com.galmeto.meshow.room.screencapture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.galmeto.kkcommon.util.Logger;

import java.util.Map;

/**
 * Plays a recorded video file on a TextureView with the system MediaPlayer. With auto replay on,
 * the video starts over when it ends.
 */
public class TextureVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureVideoPlayer";

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    private Map<String, String> headers;
    private boolean autoReplay;
    private boolean playWhenReady;

    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        this.videoPath = path;
        this.headers = headers;
        openVideo();
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(autoReplay);
        }
    }

    public void start() {
        playWhenReady = true;
        openVideo();
    }

    /**
     * Stops and frees the player; start opens the same video again.
     */
    public void stop() {
        playWhenReady = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not prepared yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openVideo() {
        if (videoPath == null || surface == null || !playWhenReady || mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            if (headers != null) {
                mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(videoPath), headers);
            } else {
                mediaPlayer.setDataSource(videoPath);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(autoReplay);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (playWhenReady) {
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Logger.error(TAG, "play error " + what + " " + extra);
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "open video failed " + e);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        boolean resume = playWhenReady;
        stop();
        playWhenReady = resume;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
