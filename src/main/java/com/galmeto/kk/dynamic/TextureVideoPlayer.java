/*
 * Plays a video from a path through the platform MediaPlayer onto a Surface made from a child
 * TextureView. Playback needs both a path from setVideoPath and a surface from
 * onSurfaceTextureAvailable, in either order; openVideo runs on each and proceeds only once both
 * exist. Preparation is asynchronous, so start before preparation only records playWhenReady, and
 * the prepared callback starts playback. The TextureView is resized to the video's aspect ratio
 * after preparation and on every size change. Destroying the surface releases the player.
 */
package com.galmeto.kk.dynamic;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.util.Logger;

import java.util.Map;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * 在 TextureView 上播放本地或网络视频（闪屏视频等）。
 * 播放由系统 MediaPlayer 完成，因此回调 onCompletion 中没有 KkIMediaPlayer 实例，传入 null。
 */
public class TextureVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = TextureVideoPlayer.class.getSimpleName();

    public interface PlayerStatusListener {
        void onPlaying();

        void onCompletion(KkIMediaPlayer mp);

        void onPrepared();

        void onError();
    }

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private PlayerStatusListener statusListener;
    private String videoPath;
    private Map<String, String> videoHeaders;
    /**
     * Applied to every new MediaPlayer in openVideo and to the current one in setVolumeOpen.
     */
    private boolean volumeOpen = true;
    private boolean fullScreen;
    /**
     * True only between the prepared callback and the next setVideoPath or release; start and
     * pause check it.
     */
    private boolean prepared;
    /**
     * Remembers the requested play state so that the prepared callback can start playback on its
     * own.
     */
    private boolean playWhenReady;
    /**
     * Zero until the first preparation, which keeps applyVideoSize from resizing anything before
     * then.
     */
    private int videoWidth;
    private int videoHeight;

    public TextureVideoPlayer(Context context) {
        this(context, null);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPlayerStatusListener(PlayerStatusListener listener) {
        statusListener = listener;
    }

    public void setVolumeOpen(boolean open) {
        volumeOpen = open;
        if (mediaPlayer != null) {
            float volume = open ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** true 时画面铺满控件（裁剪），否则按视频比例完整显示 */
    public void setPlayerFullScreen(boolean full) {
        fullScreen = full;
        applyVideoSize();
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        videoPath = path;
        videoHeaders = headers;
        // If no surface exists yet, openVideo returns early and runs again from
        // onSurfaceTextureAvailable.
        prepared = false;
        openVideo();
    }

    public void start() {
        playWhenReady = true;
        // Before preparation only the flag is set, and onPlaying fires later when the prepared
        // callback calls start.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            if (statusListener != null) {
                statusListener.onPlaying();
            }
        }
    }

    public void pause() {
        // Clearing the flag stops a pending preparation from starting playback.
        playWhenReady = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        start();
    }

    public void release() {
        // The path and headers are kept, so a new surface reopens the same video but waits for
        // start.
        playWhenReady = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void openVideo() {
        if (videoPath == null || surface == null) {
            return;
        }
        // A previous player is reset and released before it is replaced so only one decoder holds
        // the surface.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // Headers can be sent only with the Context/Uri form of setDataSource; otherwise the
            // raw path is used.
            if (videoHeaders != null && !videoHeaders.isEmpty()) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath), videoHeaders);
            } else {
                mediaPlayer.setDataSource(videoPath);
            }
            mediaPlayer.setSurface(surface);
            float volume = volumeOpen ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                applyVideoSize();
                if (statusListener != null) {
                    statusListener.onPrepared();
                }
                // Calling start here sets the flag again and reports onPlaying.
                if (playWhenReady) {
                    start();
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (statusListener != null) {
                    statusListener.onCompletion(null);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Logger.error(TAG, "play error " + what + " " + extra);
                if (statusListener != null) {
                    statusListener.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "open video failed " + e);
            if (statusListener != null) {
                statusListener.onError();
            }
        }
    }

    /**
     * For a 1000×1000 view and 1920×1080 video, fit uses min(0.521, 0.926) for 1000×562, and full
     * screen uses 0.926 for 1777×1000, cropped around the center gravity.
     */
    private void applyVideoSize() {
        int width = getWidth();
        int height = getHeight();
        // Skips the work until both the view and the video sizes are known.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        float scale = fullScreen ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        textureView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout change is requested after the current layout pass.
        post(this::applyVideoSize);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // The surface can arrive before or after setVideoPath; openVideo handles both cases.
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture after the player lets go
        // of it.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
