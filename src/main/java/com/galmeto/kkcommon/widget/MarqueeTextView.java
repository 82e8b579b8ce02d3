package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A one-line text that runs from the right edge to the left. The drawn x is startPosition -
 * scrollPosition; each frame scrollPosition grows by one step until the text has gone past
 * endPosition, then it starts over. A tap pauses or resumes the run.
 */
public class MarqueeTextView extends TextView implements View.OnClickListener {
    protected TextPaint textPaint;
    protected float textWidth;
    protected float viewWidth;
    protected float startPosition;
    protected float scrollPosition;
    protected float endPosition;
    protected float textBaseline;
    protected boolean scrolling;
    // Pixels moved per frame
    protected float step = 2f;

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint = getPaint();
        setOnClickListener(this);
    }

    /**
     * Measures the current text against the view and places it just past the right edge.
     */
    protected void initPositions() {
        textWidth = textPaint.measureText(getText().toString());
        viewWidth = getWidth();
        scrollPosition = 0;
        startPosition = viewWidth;
        endPosition = viewWidth + textWidth;
        textBaseline = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (scrolling) {
            stopScroll();
        } else {
            startScroll();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initPositions();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the TextView constructor before init() has set textPaint
        if (textPaint != null) {
            initPositions();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.setColor(getCurrentTextColor());
        canvas.drawText(getText().toString(), startPosition - scrollPosition, textBaseline, textPaint);
        if (scrolling) {
            scrollPosition += step;
            if (scrollPosition > endPosition) {
                scrollPosition = 0;
            }
            invalidate();
        }
    }
}
