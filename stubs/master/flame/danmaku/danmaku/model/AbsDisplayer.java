package master.flame.danmaku.danmaku.model;

import android.graphics.Canvas;

/**
 * Stand-in for the danmaku renderer's base displayer (AbsDisplayer): it draws one item onto a
 * canvas.
 */
public abstract class AbsDisplayer implements IDisplayer {

    /** Draws the item at left, top; fromCache tells whether the canvas is a cache. */
    public abstract void drawDanmaku(BaseDanmaku item, Canvas canvas, float left, float top, boolean fromCache);
}
