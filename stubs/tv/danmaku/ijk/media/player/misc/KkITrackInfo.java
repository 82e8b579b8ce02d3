package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for the video player's track description (ITrackInfo): the kind of a track and its
 * language.
 */
public interface KkITrackInfo {

    int getTrackType();

    String getLanguage();
}
