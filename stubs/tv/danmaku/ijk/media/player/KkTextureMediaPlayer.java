package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.KkITrackInfo;

/**
 * Stand-in for the video player's texture wrapper (TextureMediaPlayer): it wraps another player
 * and hands every call on to it.
 */
public class KkTextureMediaPlayer implements KkIMediaPlayer {

    private final KkIMediaPlayer inner;

    public KkTextureMediaPlayer(KkIMediaPlayer inner) {
        this.inner = inner;
    }

    /**
     * Always handed on, whereas ijkplayer's TextureMediaPlayer skips setDisplay and setSurface
     * while it holds a SurfaceTexture.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        inner.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        inner.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        inner.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        inner.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        inner.prepareAsync();
    }

    @Override
    public void start() {
        inner.start();
    }

    @Override
    public void stop() {
        inner.stop();
    }

    @Override
    public void pause() {
        inner.pause();
    }

    @Override
    public void reset() {
        inner.reset();
    }

    @Override
    public void release() {
        inner.release();
    }

    @Override
    public boolean isPlaying() {
        return inner.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        inner.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return inner.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return inner.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return inner.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return inner.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return inner.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return inner.getVideoSarDen();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        inner.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        inner.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        inner.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public long getFirstPicTime() {
        return inner.getFirstPicTime();
    }

    @Override
    public KkITrackInfo[] getTrackInfo() {
        return inner.getTrackInfo();
    }

    /**
     * Each listener is handed on unwrapped, so its callbacks get the inner player as mp, whereas
     * ijkplayer's TextureMediaPlayer wraps listeners so that they get the wrapper.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        inner.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        inner.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        inner.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        inner.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        inner.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        inner.setOnInfoListener(listener);
    }
}
