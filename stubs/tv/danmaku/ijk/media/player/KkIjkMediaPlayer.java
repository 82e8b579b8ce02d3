package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video player's native player (IjkMediaPlayer). No native library is loaded:
 * playback is handed on to the system player, and the options are only kept.
 */
public class KkIjkMediaPlayer extends KkAndroidMediaPlayer {

    private static int logLevel;

    private final Map<String, Object> options = new HashMap<>();

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }
}
