/*
 * Styles clickable text in one color with no underline. A click only asks the host view to redraw,
 * and two spans are equal when their colors match.
 */
package com.galmeto.kkcommon.room.flyway;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 相同颜色的点击用这个span
 */
public class ColorClickableSpan extends ClickableSpan {

    /**
     * Color used when no color is passed to the constructor or setter.
     */
    public static final int defaultColor = Color.parseColor("#D3870B");
    private int color = defaultColor;

    @Override
    public CharacterStyle getUnderlying() {
        return super.getUnderlying();
    }

    public ColorClickableSpan(){

    }

    public ColorClickableSpan(int color){
        this.color = color;
    }

    /**
     * @param color android.graphics.Color
     */
    public void setColor(int color){
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        // Does nothing beyond scheduling a redraw of the host view, which postInvalidate allows
        // from any thread.
        widget.postInvalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Turning the underline off replaces the usual ClickableSpan link look.
        ds.setUnderlineText(false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColorClickableSpan that = (ColorClickableSpan) o;

        return color == that.color;

    }

    @Override
    public int hashCode() {
        // Returns the color itself, so spans that are equal (same color) hash alike.
        return color;
    }
}
