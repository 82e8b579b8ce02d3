package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's playback listener (SVGACallback): onFinished() when playback
 * finishes, onRepeat() when a loop repeats, onStep(frame, percentage) on each step.
 */
public interface SVGACallback {

    /** Playback finished. */
    void onFinished();

    /** Playback starts another loop. */
    void onRepeat();

    /** Playback reached the given frame. */
    void onStep(int frame, double percentage);
}
