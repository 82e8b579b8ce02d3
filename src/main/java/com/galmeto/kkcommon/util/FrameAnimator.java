/*
 * Plays a sequence of frames into one ImageView by posting a single Runnable on the view with a
 * delay for each frame. start resets the index and loop counter and schedules the first frame.
 * Each run shows the current frame, then either advances the index or wraps it to begin another
 * pass, and reschedules itself; once the passes are used up it reports onEnd. The stopped flag,
 * shared by start, stop and the Runnable, ends the chain, and stop also removes any pending post
 * from the view.
 */
package com.galmeto.kkcommon.util;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;

public class FrameAnimator<T> {

    AnimationListener listener;

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public interface AnimationListener {
        void onStart();
        void onEnd();
    }

    private ImageView imageView;
    private T[] frames;
    /**
     * -1 means there is no fixed delay, so scheduleNext reads durations[frameIndex] instead; the
     * durations constructor leaves it at -1.
     */
    int fixedDuration = -1;
    int currentLoop = 0;
    /**
     * Counts extra passes after the first. The default 0, used by the first two constructors,
     * plays the frames once; a value of 2 plays them three times.
     */
    int loopCount;
    int frameIndex = -1;
    boolean running = false;
    private int[] durations;

    public FrameAnimator(ImageView imageView, T[] frames, int fixedDuration) {
        this.imageView = imageView;
        this.fixedDuration = fixedDuration;
        this.frames = frames;
    }

    public FrameAnimator(ImageView imageView, T[] frames, int[] durations) {
        this.imageView = imageView;
        this.durations = durations;
        this.frames = frames;
    }

    public FrameAnimator(ImageView imageView, T[] frames, int fixedDuration, int loopCount) {
        this(imageView, frames, fixedDuration);
        this.loopCount = loopCount;
    }

    public int getFrameCount() {
        return frames.length;
    }

    public void start() {
        frameIndex = 0;
        currentLoop = 0;
        running = true;
        if (listener != null) {
            listener.onStart();
        }
        stopped = false;
        scheduleNext();
    }

    private void scheduleNext() {
        if (!stopped) {
            // The delay comes before each frame is shown, so frame 0 appears only after its own
            // delay has passed.
            imageView.postDelayed(frameRunnable, fixedDuration == -1 ? (long) durations[frameIndex] : (long) fixedDuration);
        }
    }

    /**
     * Integer frames are loaded through Glide and String frames are parsed as URIs; any other type
     * shows nothing unless a subclass overrides this method.
     */
    protected void showFrame(ImageView imageView, T frame) {
        if (frame instanceof Integer) {
            Glide.with(KKCommonApplication.getInstance()).load(frame).into(imageView);
        } else if (frame instanceof String) {
            imageView.setImageURI(Uri.parse((String) frame));
        }
    }

    Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                showFrame(imageView, frames[frameIndex]);
                // 最后帧
                if (frameIndex == frames.length - 1) {
                    //是否已经播放要求的次数
                    if (currentLoop >= loopCount) {
                        running = false;
                        if (listener != null) {
                            listener.onEnd();
                        }
                        return;
                    } else {
                        currentLoop++;
                        frameIndex = 0;
                    }
                } else {
                    frameIndex++;
                }
                // 继续播放
                scheduleNext();
            }
        }
    };

    public void release() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }

    boolean stopped = false;

    public void stop() {
        currentLoop = 0;
        // -1 marks that there is no current frame until start sets the index back to 0.
        frameIndex = -1;
        stopped = true;
        running = false;
        if (imageView != null) {
            imageView.removeCallbacks(frameRunnable);
        }
    }
}
