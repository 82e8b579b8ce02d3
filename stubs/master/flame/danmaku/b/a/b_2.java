package master.flame.danmaku.b.a;

import android.graphics.Canvas;

/**
 * Stand-in for the danmaku renderer's base displayer, under the obfuscated name that the danmaku
 * utilities in the tree use: it draws one item onto a canvas.
 */
public abstract class b_2 implements n {

    /** Draws the item at left, top; fromCache tells whether the canvas is a cache. */
    public abstract void a(d item, Canvas canvas, float left, float top, boolean fromCache);
}
