/*
 * Four corner points with an int type; isIncomplete reports whether any corner is still null, and
 * it ignores type.
 */
package com.galmeto.kkcommon.struct;

import android.graphics.PointF;

public class PointQuad {

    public PointF topLeft;
    public PointF topRight;
    public PointF bottomRight;
    public PointF bottomLeft;
    public int type;

    public boolean isIncomplete() {
        return topLeft == null || topRight == null || bottomRight == null || bottomLeft == null;
    }
}
