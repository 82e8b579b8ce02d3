/*
 * Chooses the splash picture or video to show from a list of timed roots. loadRoots parses the
 * JSON list with Gson into SplashRoot objects, each a time window with picture nodes and an
 * optional video, and pickSplash scans them for the first window containing the current time. The
 * URL of each picked picture is saved through the SplashUrlStore given at construction and read
 * back on the next pick, so consecutive picks avoid repeating it. loadRoots and pickSplash both
 * lock on the manager, so a pick never sees a half-replaced list.
 */
package com.galmeto.kkcommon.cfg;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashManager {

    /**
     * Keeps the last shown splash URL between picks; AppConfig backs it with CommonSetting.
     */
    public interface SplashUrlStore {
        String getSavedUrl();
        void saveUrl(String url);
    }

    private final SplashUrlStore urlStore;

    public SplashManager(SplashUrlStore urlStore) {
        this.urlStore = urlStore;
    }

    @Keep
    public static class SplashNode {
        public static final int PIC = 1;
        public static final int VIDEO = 2;
        /**
         * pickSplash sets VIDEO on a node it returns as a video; picture nodes keep whatever type
         * they were parsed with.
         */
        public int type = PIC; // 1 图片 2 视频
        public String splashUrl;
        public String splashJumpUrl;
        public String splashJumpTitle;
        public String splashClickButton;
    }

    @Keep
    public static class SplashRoot {
        /**
         * Inclusive bounds in milliseconds since the epoch, compared with
         * System.currentTimeMillis.
         */
        public long splashStart;
        public long splashEnd;
        public List<SplashNode> splashUrlList;
        public SplashNode splashVideo;

        @Override
        public String toString() {
            return "SplashNode{" +
                    "splashStart=" + splashStart +
                    ", splashEnd=" + splashEnd +
                    ", splashUrlList=" + splashUrlList +
                    '}';
        }
    }

    /**
     * Null until loadRoots succeeds; a pick before that ends in the catch and returns null.
     */
    private List<SplashRoot> roots;
    /** Set to show no splash at all, neither the configured nodes nor an ad. */
    public boolean splashDisabled;
    /**
     * Refreshed from the store at the start of each pick and then set to the URL that was picked.
     */
    public String currentUrl;
    public String nextUrl;

    /**
     * A parse error is logged and leaves the previous roots in place; a null text makes Gson
     * return null, which clears them.
     */
    public void loadRoots(String splashList) {
        synchronized (this) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<SplashRoot>>() {
                }.getType();
                roots = gson.fromJson(splashList, type);
            } catch (Exception e) {
                Logger.info("dbg", e.toString());
            }
        }
    }

    public SplashNode getSplashPic() {
        return pickSplash(true);
    }

    public SplashNode getSplashVideo() {
        return pickSplash(false);
    }

    /** The node to show first: the active video, else a picture. */
    public SplashNode getSplashNode() {
        return getSplashVideo();
    }

    /** The picture shown when the video is not on the device. */
    public SplashNode getFallbackNode() {
        return getSplashPic();
    }

    // Returns a node from the first root active now; with several pictures, avoids repeating the last saved URL
    public SplashNode pickSplash(boolean getPic) {
        synchronized (this) {
            try {
                currentUrl = urlStore.getSavedUrl();
                for (int i = 0; i < roots.size(); i++) {
                    SplashRoot root = roots.get(i);
                    long currentTime = System.currentTimeMillis();
                    long start = root.splashStart;
                    long end = root.splashEnd;
                    // Seeded with the current time, so two picks in the same millisecond draw the
                    // same sequence.
                    Random r = new Random(currentTime);
                    if (currentTime >= start && currentTime <= end) {
                        SplashNode splashNode = null;
                        // A video pick returns the root's video when it has one and otherwise
                        // falls through to the pictures below.
                        if (!getPic) {
                            splashNode = root.splashVideo;
                            if (splashNode != null) {
                                splashNode.type = SplashNode.VIDEO;
                                return splashNode;
                            }
                        }
                        List<SplashNode> splashUrlList = root.splashUrlList;
                        // A root in its window with no picture list ends the search with null;
                        // later roots are not tried.
                        if (splashUrlList == null)
                            return null;
                        int size = splashUrlList.size();
                        if (size > 1) {
                            // With no saved URL any node may be picked, and its URL becomes the
                            // saved one.
                            if (TextUtils.isEmpty(currentUrl)) {
                                splashNode = splashUrlList.get(r.nextInt(splashUrlList.size()));
                                currentUrl = splashNode.splashUrl;
                                urlStore.saveUrl(currentUrl);
                                return splashNode;
                            } else {
                                // Redraws until the URL differs from the last shown one, when any
                                // node has a different URL. With 3 distinct URLs, one of them the
                                // last shown, each draw repeats with chance 1/3.
                                while (true) {
                                    splashNode = splashUrlList.get(r.nextInt(splashUrlList.size()));
                                    nextUrl = splashNode.splashUrl;
                                    if (!currentUrl.equals(nextUrl) || !hasOtherUrl(splashUrlList, currentUrl))
                                        break;
                                }
                                currentUrl = nextUrl;
                                urlStore.saveUrl(currentUrl);
                                return splashNode;
                            }
                        } else if (size == 1) {
                            splashNode = splashUrlList.get(0);
                            currentUrl = splashNode.splashUrl;
                            urlStore.saveUrl(currentUrl);
                        }
                        // An empty picture list reaches here with splashNode still null, so
                        // nothing is saved and null is returned.
                        return splashNode;
                    }
                }
            } catch (Exception e) {
                Log.d("dbg", "===32 e=" + e);
            }
            return null;
        }
    }

    /**
     * True when some non-null node's URL differs from url; a node with a null URL counts as
     * different.
     */
    private static boolean hasOtherUrl(List<SplashNode> list, String url) {
        for (SplashNode n : list) {
            if (n != null && !url.equals(n.splashUrl))
                return true;
        }
        return false;
    }
}
