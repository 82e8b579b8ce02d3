package com.opensource.svgaplayer;

import android.content.Context;

import java.net.URL;

/**
 * Stand-in for the SVGA player's parser (SVGAParser). It fetches and decodes nothing: each parse
 * call completes at once with an animation that names its source.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Parses an animation from the app's assets. */
    public void parse(String assetName, ParseCompletion callback) {
        if (assetName == null) {
            callback.onError();
            return;
        }
        callback.onComplete(new SVGAVideoEntity(assetName));
    }

    /** Parses an animation from a URL. */
    public void parse(URL url, ParseCompletion callback) {
        if (url == null) {
            callback.onError();
            return;
        }
        callback.onComplete(new SVGAVideoEntity(url.toString()));
    }
}
