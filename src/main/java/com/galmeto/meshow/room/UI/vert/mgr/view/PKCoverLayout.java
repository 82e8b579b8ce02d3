package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;

/**
 * The layer that covers the PK seats, and each seat's cover inside it. It paints the gradients
 * that PkCoverManager hands it: a bar along the top, a bar down the right edge, a dividing line
 * down the middle (starting below the top seat), and, for the top seat's cover, the left, right
 * and top backgrounds. A gradient that was never set is not painted.
 */
public class PKCoverLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barSize = CommonUtil.dpToPx(3);
    private final int lineWidth = CommonUtil.dpToPx(2);

    private int[] topColors;
    private float[] topPositions;
    private int[] rightColors;
    private float[] rightPositions;
    private int[] lineColors;
    private float[] linePositions;
    private int lineTop;
    private int[] leftBgColors;
    private float[] leftBgPositions;
    private int[] rightBgColors;
    private float[] rightBgPositions;
    private int[] topBgColors;
    private float[] topBgPositions;

    public PKCoverLayout(Context context) {
        this(context, null);
    }

    public PKCoverLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Left to right along the top bar.
     */
    public void setTopGradient(int[] colors, float[] positions) {
        topColors = colors;
        topPositions = positions;
        invalidate();
    }

    /**
     * Top to bottom along the right bar.
     */
    public void setRightGradient(int[] colors, float[] positions) {
        rightColors = colors;
        rightPositions = positions;
        invalidate();
    }

    /**
     * Top to bottom along the middle line, which starts top px down.
     */
    public void setLineGradient(int[] colors, float[] positions, int top) {
        lineColors = colors;
        linePositions = positions;
        lineTop = top;
        invalidate();
    }

    public void setLeftBgColors(int[] colors, float[] positions) {
        leftBgColors = colors;
        leftBgPositions = positions;
        invalidate();
    }

    public void setRightBgColors(int[] colors, float[] positions) {
        rightBgColors = colors;
        rightBgPositions = positions;
        invalidate();
    }

    public void setTopBgColors(int[] colors, float[] positions) {
        topBgColors = colors;
        topBgPositions = positions;
        invalidate();
    }

    /**
     * Forgets every gradient.
     */
    public void reset() {
        topColors = null;
        rightColors = null;
        lineColors = null;
        leftBgColors = null;
        rightBgColors = null;
        topBgColors = null;
        lineTop = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // backgrounds go under the children
        if (topBgColors != null) {
            fill(canvas, topBgColors, topBgPositions, 0, 0, w, h / 4, false);
        }
        if (leftBgColors != null) {
            fill(canvas, leftBgColors, leftBgPositions, 0, topBgColors != null ? h / 4 : 0, w / 2, h, false);
        }
        if (rightBgColors != null) {
            fill(canvas, rightBgColors, rightBgPositions, w / 2, topBgColors != null ? h / 4 : 0, w, h, false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // bars and line go over the children
        if (lineColors != null && lineTop < h) {
            fill(canvas, lineColors, linePositions, (w - lineWidth) / 2, lineTop, (w + lineWidth) / 2, h, false);
        }
        if (rightColors != null) {
            fill(canvas, rightColors, rightPositions, w - barSize, 0, w, h, false);
        }
        if (topColors != null) {
            fill(canvas, topColors, topPositions, 0, 0, w, barSize, true);
        }
    }

    private void fill(Canvas canvas, int[] colors, float[] positions, int l, int t, int r, int b, boolean horizontal) {
        if (r <= l || b <= t) {
            return;
        }
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // LinearGradient wants as many positions as colours; anything else spreads them evenly.
            float[] pos = positions != null && positions.length == colors.length ? positions : null;
            paint.setShader(horizontal
                    ? new LinearGradient(l, t, r, t, colors, pos, Shader.TileMode.CLAMP)
                    : new LinearGradient(l, t, l, b, colors, pos, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(l, t, r, b, paint);
        paint.setShader(null);
    }
}
