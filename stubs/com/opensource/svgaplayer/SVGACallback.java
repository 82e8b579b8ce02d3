package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's playback listener (SVGACallback), under the member names the
 * app calls: a() when playback finishes, b() when a loop repeats, a(frame, percentage) on each step.
 */
public interface SVGACallback {

    /** Playback finished. */
    void a();

    /** Playback starts another loop. */
    void b();

    /** Playback reached the given frame. */
    void a(int frame, double percentage);
}
