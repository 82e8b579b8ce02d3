package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's parsed animation (SVGAVideoEntity). It only remembers where the
 * animation came from; nothing is decoded or drawn.
 */
public class SVGAVideoEntity {

    private final String source;

    public SVGAVideoEntity(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
