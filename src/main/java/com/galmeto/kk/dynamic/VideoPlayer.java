package com.galmeto.kk.dynamic;

/**
 * A video player as its overlay controllers (BaseVideoView) drive it. The state numbers are the
 * ones passed to BaseVideoView.onPlayStateChanged.
 */
public interface VideoPlayer {
    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_BUFFERING_PLAYING = 5;
    int STATE_BUFFERING_PAUSED = 6;
    int STATE_COMPLETED = 7;

    void start();

    /**
     * Goes on from a pause.
     */
    void restart();

    void pause();

    void release();

    void seekTo(long position);

    boolean isIdle();

    boolean isPlaying();

    boolean isBufferingPlaying();

    boolean isPaused();

    boolean isBufferingPaused();

    boolean isCompleted();

    boolean isError();

    long getDuration();

    long getCurrentPosition();
}
