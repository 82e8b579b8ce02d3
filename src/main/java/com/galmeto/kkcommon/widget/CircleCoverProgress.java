/*
 * An image view drawn over a filled circle, with a translucent pie sector that covers the image
 * clockwise from the top to show progress. onSizeChanged sets the bounds and creates the paints.
 * The setters change the angle or colors and redraw. onDraw paints the background circle, then the
 * image, then the cover sector, in that order.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.CommonUtil;

public class CircleCoverProgress extends ImageView {
    private Paint coverPaint;
    private Paint progressPaint;
    private Paint circlePaint;
    private RectF arcBounds;    //画出圆。在onSizeChanged赋值
    /**
     * Sweep angle in whole degrees; the view is redrawn only when the truncated angle changes.
     */
    private int currentAngle;   //画扇形的角度。
    private int maxValue;   //最大值

    private int viewWidth;
    private int viewHeight;

    public CircleCoverProgress(Context context) {
        super(context);
    }

    /**
     * Paints are created here; a cover paint already made by setCorverColor keeps its color.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        arcBounds = new RectF(0, 0, w, h);//对角线画出圆。
        if (coverPaint == null) {
            coverPaint = new Paint();
            coverPaint.setColor(Color.parseColor("#80333333"));
        }

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#8670c7"));
        progressPaint.setAntiAlias(true);
    }

    public void setCorverColor(int color){
        if (coverPaint == null) {
            coverPaint = new Paint();
        }
        coverPaint.setColor(color);
    }

    public void setMax(int max) {
        maxValue = max;
    }

    public void setCircleColor(int color) {
        circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        invalidate();
    }

    public void setCurrent(Float current) {
        // Converts the value to degrees out of maxValue, so setMax must be called first. For
        // example, 30 of a max of 120 gives 90, a quarter sector from twelve to three o'clock.
        int angle = (int) (current * 360.0F / maxValue);
        if(angle != currentAngle){
            currentAngle = angle;
            invalidate();
        }
    }

    public void setCurrentPercent(Float current) {
        // Same conversion against 100; 12.5 percent gives 45 degrees.
        int angle = (int) (current * 360.0F / 100.0F);
        if(angle != currentAngle){
            currentAngle = angle;
            invalidate();
        }
    }

    public CircleCoverProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCoverProgress(Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a circle color set, a full-size circle in that color is drawn first, then the
        // progress color 1 dp smaller inside it, leaving a 1 dp ring. Radii use half the width, so
        // a non-square view gets a circle sized by its width.
        if (circlePaint != null) {
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, circlePaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - CommonUtil.dpToPx(1.0F), progressPaint);
        }else{
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, progressPaint);
        }
        super.onDraw(canvas);
        // The cover is drawn after the image so it shades it. The sector starts at -90 degrees,
        // the top, sweeps clockwise by currentAngle and is joined to the center.
        canvas.drawArc(arcBounds, -90, currentAngle, true, coverPaint);
    }
}
