/*
 * Draws the player's video into a SurfaceView and sizes it with a shared RenderMeasure. The holder
 * callback records whether the surface exists and its last format and size, then forwards each
 * event to every registered RenderCallback. addRenderCallback replays that recorded state, so a
 * callback added late still gets onSurfaceCreated and, once the size is known, onSurfaceChanged.
 * setVideoSize also fixes the holder's buffer to the video size, which is why a resize has to come
 * through before the surface fits the video.
 */
package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * Render view on a SurfaceView. The player draws through the SurfaceHolder. A SurfaceView cannot
 * be rotated, so the video rotation is left to the decoder.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView {
    private final RenderMeasure measure = new RenderMeasure();
    /**
     * Copy-on-write, so a callback that adds or removes callbacks while an event is forwarded does
     * not break the loop, which walks a snapshot.
     */
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The same instance goes out with every event and binds players to this view's holder.
     */
    private final HolderSurface renderSurface = new HolderSurface();

    private boolean surfaceCreated;
    /**
     * True only between surfaceChanged and surfaceDestroyed; it tells addRenderCallback whether
     * the stored format and size are real.
     */
    private boolean sizeKnown;
    private int surfaceFormat;
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceRenderView(Context context) {
        super(context);
        init();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(holderCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored and the last good size is kept. For a 1280x720 video
        // the buffer is fixed at 1280x720, while onMeasure still scales the view to its parent.
        if (videoWidth > 0 && videoHeight > 0) {
            measure.setVideoSize(videoWidth, videoHeight);
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            measure.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // The rotation is not stored in the measure, so a 90 degree video is measured as
        // unrotated.
        if (degree != 0) {
            Logger.error("SurfaceRenderView", "SurfaceView does not support rotation " + degree);
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // false, because this view is never rotated, so the parent's specs are never swapped.
        measure.measure(this, widthMeasureSpec, heightMeasureSpec, false);
        setMeasuredDimension(measure.getMeasuredWidth(), measure.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(@NonNull RenderCallback callback) {
        // A callback already in the list is not added twice, but a repeated call still replays the
        // current state to it.
        callbacks.addIfAbsent(callback);
        if (surfaceCreated) {
            callback.onSurfaceCreated(renderSurface, surfaceWidth, surfaceHeight);
            if (sizeKnown) {
                callback.onSurfaceChanged(renderSurface, surfaceFormat, surfaceWidth, surfaceHeight);
            }
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        callbacks.remove(callback);
    }

    private final SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceCreated = true;
            // The size is unknown until surfaceChanged, so the stored values are reset and
            // callbacks get 0 by 0.
            sizeKnown = false;
            surfaceFormat = 0;
            surfaceWidth = 0;
            surfaceHeight = 0;
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceCreated(renderSurface, 0, 0);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            sizeKnown = true;
            surfaceFormat = format;
            surfaceWidth = width;
            surfaceHeight = height;
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceChanged(renderSurface, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceCreated = false;
            // Format and size are left in place; clearing sizeKnown is enough to stop them being
            // replayed.
            sizeKnown = false;
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceDestroyed(renderSurface);
            }
        }
    };

    private class HolderSurface implements RenderSurface {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(KkIMediaPlayer mediaPlayer) {
            // A null player is skipped, so the holder is not given to any player.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(getHolder());
            }
        }
    }
}
