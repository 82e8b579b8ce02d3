/*
 * Draws a filled, downward-pointing triangle with an antialiased Paint and one reused Path. The
 * intrinsic size comes from the width passed in, but draw follows getBounds, so the shape
 * stretches to whatever bounds the host gives it.
 */
package com.galmeto.bangim.app.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 菜单下方的小三角：一个向下的实心三角形，底边占满宽度，尖端在底部中间。
 */
public class ArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int width;

    /**
     * @param color 填充颜色
     * @param width 三角形宽度（px），高度为宽度的一半
     */
    public ArrowDrawable(int color, int width) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.width = width;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        // Integer division: a width of 15 gives a height of 7.
        return width / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The reused path is reset so the points from the previous draw do not pile up.
        path.reset();
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.exactCenterX(), bounds.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the two corners beside the triangle stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
