package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn twice: first as an outline in the stroke colour, then filled in the text colour on
 * top, so it stays readable over any background.
 */
public class StrokeTextView extends TextView {
    private int textColor;
    private int strokeColor;
    private float strokeWidth;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = getCurrentTextColor();
        strokeColor = 0;
        init();
    }

    public StrokeTextView(Context context, int textColor, int strokeColor) {
        super(context);
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        init();
    }

    private void init() {
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
        setTextColor(textColor);
    }

    public void setColors(int textColor, int strokeColor) {
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        setTextColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (strokeColor != 0 && layout != null) {
            // The outline is drawn from the text layout with the view's own paint; TextView's
            // onDraw then sets the paint back to the text colour and fills the text.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        super.onDraw(canvas);
    }
}
