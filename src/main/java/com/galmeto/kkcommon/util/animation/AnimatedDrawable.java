/*
 * Draws an APNG by composing its frames, one at a time, onto a private bitmap that draw() scales
 * to the drawable's bounds. start() resets the canvas and posts advance() on the main looper after
 * each frame's delay. advance() moves to the next frame, counts a play on each wrap and ends
 * through finish(), which tells the PlayListener. renderFrame() first applies the dispose rule of
 * the frame still shown and then blends in the new one, so frameIndex must name the shown frame
 * when it is called. Every posted callback carries this as its token, which lets stop() cancel all
 * of them.
 */
package com.galmeto.kkcommon.util.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * Plays the frames of an animated PNG (see {@link ApngDecoder}): each frame is decoded when it is
 * due and composed onto the canvas with its blend and dispose rules. Plays numPlays times (0 for
 * endlessly) and keeps the last frame.
 */
public class AnimatedDrawable extends Drawable implements Animatable {

    /**
     * start calls onStart when playback begins and finish calls onEnd when the last play ends; a
     * one-frame animation gets onEnd right after onStart.
     */
    interface PlayListener {
        void onStart(AnimatedDrawable drawable);

        void onEnd(AnimatedDrawable drawable);
    }

    private final ApngDecoder.Animation animation;
    private final Bitmap canvasBitmap;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int numPlays;
    /**
     * Snapshot of the canvas taken before a DISPOSE_PREVIOUS frame is drawn, put back when that
     * frame is replaced.
     */
    private Bitmap previous;
    /**
     * Index of the frame now on the canvas; it is -1 only during construction, so the first
     * renderFrame applies no dispose rule.
     */
    private int frameIndex = -1;
    private int playCount;
    private boolean running;
    private PlayListener listener;

    private final Runnable nextFrame = this::advance;

    AnimatedDrawable(ApngDecoder.Animation animation, int numPlays) {
        this.animation = animation;
        this.numPlays = numPlays;
        canvasBitmap = Bitmap.createBitmap(animation.width, animation.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        // Draws frame 0 so the drawable shows the first frame before start is called.
        renderFrame(0);
        frameIndex = 0;
    }

    void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    public int getFrameCount() {
        return animation.frames.size();
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        playCount = 0;
        // Clearing first keeps a restart from composing frame 0 over what the last play left.
        resetCanvas();
        renderFrame(0);
        frameIndex = 0;
        invalidateSelf();
        if (listener != null) {
            listener.onStart(this);
        }
        if (animation.frames.size() > 1) {
            // The first frame stays on screen for its own delay before advance runs.
            handler.postAtTime(nextFrame, this, SystemClock.uptimeMillis() + animation.frames.get(0).delayMs);
        } else {
            finish();
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void advance() {
        if (!running) {
            return;
        }
        List<ApngDecoder.Frame> frames = animation.frames;
        int next = frameIndex + 1;
        if (next >= frames.size()) {
            // Example with numPlays 2 and three frames: 0,1,2, wrap (playCount 1), 0,1,2, wrap
            // (playCount 2), which finishes with frame 2 still drawn. With numPlays 0 this never
            // finishes.
            playCount++;
            if (numPlays > 0 && playCount >= numPlays) {
                finish();
                return;
            }
            next = 0;
            // A new play starts from an empty canvas; because next is 0, renderFrame skips the
            // dispose step.
            resetCanvas();
        }
        renderFrame(next);
        frameIndex = next;
        invalidateSelf();
        handler.postAtTime(nextFrame, this, SystemClock.uptimeMillis() + frames.get(next).delayMs);
    }

    private void finish() {
        running = false;
        if (listener != null) {
            listener.onEnd(this);
        }
    }

    private void resetCanvas() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        previous = null;
    }

    /**
     * Applies the dispose rule of the frame shown so far, then draws frame index.
     */
    private void renderFrame(int index) {
        List<ApngDecoder.Frame> frames = animation.frames;
        // Index 0 always follows a cleared canvas, so the shown frame's dispose rule is not
        // applied for it.
        if (frameIndex >= 0 && frameIndex < frames.size() && index != 0) {
            ApngDecoder.Frame shown = frames.get(frameIndex);
            if (shown.disposeOp == ApngDecoder.DISPOSE_BACKGROUND) {
                canvas.save();
                canvas.clipRect(shown.x, shown.y, shown.x + shown.width, shown.y + shown.height);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.restore();
            } else if (shown.disposeOp == ApngDecoder.DISPOSE_PREVIOUS && previous != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(previous, 0, 0, null);
            }
        }
        ApngDecoder.Frame frame = frames.get(index);
        if (frame.disposeOp == ApngDecoder.DISPOSE_PREVIOUS) {
            // Copied before the new frame is drawn, so it holds the canvas as it was without that
            // frame.
            previous = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap image = BitmapFactory.decodeByteArray(frame.png, 0, frame.png.length);
        // An undecodable frame leaves the canvas as it is, while the caller still moves frameIndex
        // on.
        if (image == null) {
            return;
        }
        // BLEND_SOURCE replaces the frame's region, transparent pixels included; otherwise
        // drawBitmap composes the frame over what is already there.
        if (frame.blendOp == ApngDecoder.BLEND_SOURCE) {
            canvas.save();
            canvas.clipRect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.restore();
        }
        canvas.drawBitmap(image, frame.x, frame.y, null);
        // The decoded bitmap is only needed for this draw; each frame is decoded again every time
        // it is shown.
        image.recycle();
    }

    @Override
    public void draw(Canvas target) {
        Rect bounds = getBounds();
        target.drawBitmap(canvasBitmap, null, bounds, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return animation.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return animation.height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Frames may carry transparency, so the drawable is never reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
