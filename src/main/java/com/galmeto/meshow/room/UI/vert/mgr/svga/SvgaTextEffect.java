/*
 * Writes a fixed text, colour and size onto an SVGA drawable's dynamic item, under a tag, whenever
 * it is accepted as a TextEffect.
 */
package com.galmeto.meshow.room.UI.vert.mgr.svga;

import android.graphics.Color;
import android.text.TextPaint;

import com.galmeto.kkcommon.util.CommonUtil;
import com.opensource.svgaplayer.SVGADrawable;

public class SvgaTextEffect implements TextEffect<SVGADrawable> {
    private final String tag;
    private final String text;
    int color;
    private final int textSize;

    /**
     * The text is truncated with a limit of maxLength + 1. The colour accepts hex with or without
     * a leading '#'. The size is doubled, so 14 becomes 28.
     */
    public SvgaTextEffect(String text, String tag, int size, String color, int maxLength) {
        this.text= CommonUtil.truncateText(text,maxLength+1);
        this.tag = tag;
        if (color.startsWith("#")){
            this.color = Color.parseColor(color);
        } else {
            this.color = Color.parseColor("#" + color);
        }
        this.textSize = size*2;
    }

    public void drawText(SVGADrawable entity) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setColor(color);
        entity.getDynamicItem().setDynamicText(text, paint, tag);
    }
    @Override
    public void accept(SVGADrawable t) {
        drawText(t);
    }

}
