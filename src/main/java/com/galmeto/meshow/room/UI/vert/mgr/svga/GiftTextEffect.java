/*
 * An SvgaImageLoader for the given URL, with "gift" as its second argument.
 */
package com.galmeto.meshow.room.UI.vert.mgr.svga;

public class GiftTextEffect extends  SvgaImageLoader{
    public GiftTextEffect(String url) {
        super(url, "gift");
    }
}
