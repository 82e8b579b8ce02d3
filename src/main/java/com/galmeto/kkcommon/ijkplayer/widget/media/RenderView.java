package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * A view the player draws into (SurfaceRenderView or TextureRenderView). It sizes itself from the
 * video size, sample aspect ratio, rotation and the aspect ratio mode, and reports its drawing
 * surface through RenderCallback.
 */
public interface RenderView {
    // Aspect ratio modes, the values of IjkVideoView.ASPECT_RATIOS
    int AR_ASPECT_FIT_PARENT = 0;     // whole video inside the parent, bars where needed
    int AR_ASPECT_FILL_PARENT = 1;    // parent covered, video cut where needed
    int AR_ASPECT_WRAP_CONTENT = 2;   // video size, shrunk to fit the parent
    int AR_MATCH_PARENT = 3;          // parent size, video stretched
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    /**
     * True when the surface only fits the video after a resize has come through
     * (onSurfaceChanged with the video size), so a pending seek waits for it.
     */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    /**
     * A callback added while the surface exists is told about it at once.
     */
    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);

    interface RenderSurface {
        @NonNull
        RenderView getRenderView();

        /**
         * Makes the player draw into this surface.
         */
        void bindToMediaPlayer(KkIMediaPlayer mediaPlayer);
    }

    interface RenderCallback {
        void onSurfaceCreated(@NonNull RenderSurface surface, int width, int height);

        void onSurfaceChanged(@NonNull RenderSurface surface, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderSurface surface);
    }
}
