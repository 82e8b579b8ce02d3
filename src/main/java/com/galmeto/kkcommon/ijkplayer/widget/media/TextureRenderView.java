/*
 * Shows video in a TextureView. The listener records the current SurfaceTexture and its size, and
 * passes the created, changed and destroyed events to every registered RenderCallback. A callback
 * typically responds by calling bindToMediaPlayer on the shared TextureSurface, which wraps the
 * texture in one Surface and hands it to the player. Video size, sample aspect ratio, rotation and
 * aspect mode are stored in RenderMeasure and applied in onMeasure after requestLayout. A callback
 * added after the texture exists gets the created and changed events replayed at once, so it does
 * not matter whether it registers before or after the texture becomes available.
 */
package com.galmeto.kkcommon.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * Render view on a TextureView. The player draws into a Surface made from the view's
 * SurfaceTexture; the view itself turns by the video rotation.
 */
public class TextureRenderView extends TextureView implements RenderView {
    private final RenderMeasure measure = new RenderMeasure();
    /**
     * Copy-on-write, so a callback may add or remove callbacks while an event loop is iterating
     * without disturbing that loop.
     */
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private final TextureSurface renderSurface = new TextureSurface();

    /**
     * Non-null exactly while the texture is available. It gates both the replay in
     * addRenderCallback and binding a player.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Created on the first bind and reused by later binds until the texture is replaced or
     * destroyed.
     */
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        init();
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(textureListener);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    /**
     * The surface the player is bound to. Binding before the texture is available does nothing;
     * the bind then happens through onSurfaceCreated.
     */
    public RenderSurface getSurfaceHolder() {
        return renderSurface;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored, leaving the last accepted size in RenderMeasure.
        if (videoWidth > 0 && videoHeight > 0) {
            measure.setVideoSize(videoWidth, videoHeight);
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
        measure.setVideoRotation(degree);
        // The view itself is rotated on screen. RenderMeasure also gets the degree so the next
        // measure pass can take it into account.
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(this, widthMeasureSpec, heightMeasureSpec, true);
        setMeasuredDimension(measure.getMeasuredWidth(), measure.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(@NonNull RenderCallback callback) {
        // addIfAbsent keeps one entry per callback, so adding the same callback again never
        // doubles its events.
        callbacks.addIfAbsent(callback);
        if (surfaceTexture != null) {
            // Replays the current state for a late subscriber: created, then changed with format 0
            // and the last known size.
            callback.onSurfaceCreated(renderSurface, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(renderSurface, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        callbacks.remove(callback);
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private final SurfaceTextureListener textureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surfaceTexture = texture;
            surfaceWidth = width;
            surfaceHeight = height;
            // Drops any Surface that wraps a previous texture, so the next bindToMediaPlayer
            // builds one on the new texture.
            releaseSurface();
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceCreated(renderSurface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            surfaceTexture = texture;
            surfaceWidth = width;
            surfaceHeight = height;
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceChanged(renderSurface, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Callbacks are told first, while the texture and Surface are still valid, so they can
            // detach the player before the Surface is released below.
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceDestroyed(renderSurface);
            }
            surfaceTexture = null;
            releaseSurface();
            // The view releases the texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private class TextureSurface implements RenderSurface {
        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(KkIMediaPlayer mediaPlayer) {
            if (mediaPlayer == null || surfaceTexture == null) {
                return;
            }
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            // Repeated binds pass the same Surface object until the texture changes or is
            // destroyed.
            mediaPlayer.setSurface(surface);
        }
    }
}
