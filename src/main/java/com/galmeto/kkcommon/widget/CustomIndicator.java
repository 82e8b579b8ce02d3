/*
 * Draws a row of page dots and sizes itself to fit them. setCount and setCurrentPosition store the
 * state. onMeasure derives the wanted size from count, radius and spacing, and onDraw paints the
 * dots centred on the view's full width and height.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots of a banner: one dot per page, the current one filled white, the others grey, drawn
 * centred in the view.
 */
public class CustomIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int currentPosition;
    private float radius;
    private float spacing;

    public CustomIndicator(Context context) {
        this(context, null);
    }

    public CustomIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // A 3dp radius and a 6dp gap in pixels, fixed at construction.
        radius = 3 * density;
        spacing = 6 * density;
    }

    public int getCount() {
        return count;
    }

    /**
     * Sets the number of pages; the current position goes back to the first page when it falls
     * outside.
     */
    public void setCount(int count) {
        // A negative count becomes 0, which draws nothing and rejects every position.
        this.count = Math.max(0, count);
        if (currentPosition >= this.count) {
            currentPosition = 0;
        }
        // requestLayout is needed because the wanted width depends on the count.
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // Out-of-range and unchanged positions are ignored, with no redraw.
        if (position >= 0 && position < count && position != currentPosition) {
            currentPosition = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 (radius 6, spacing 12), three dots want 3*12 + 2*12 = 60px, plus padding.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * spacing;
        // Starts at the first dot's centre: with a width of 100 and a total of 60, x starts at 20
        // + 6 = 26 and then steps 24 per dot.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPosition ? Color.WHITE : Color.argb(0x80, 0xcc, 0xcc, 0xcc));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + spacing;
        }
    }
}
