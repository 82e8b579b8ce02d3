/*
 * Single-line TextView that scrolls its text horizontally with a Scroller when the text is wider
 * than the view. restart checks the widths and schedules a first pass from offset 0 after
 * scrollFirstDelay. computeScroll runs on each draw; when it sees a started pass finish, it either
 * stops (mode 101) or starts another pass with the text entering from the right edge. stopScroll
 * cancels a pending start and returns the scroll to 0. canScroll keeps these steps in order.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.galmeto.kkcommon.util.Logger;

public class LoopTextView extends TextView {
    private Scroller scroller;
    private int scrollOffset = 0;
    private boolean canScroll = true;
    private boolean startFromRight = true;

    /**
     * Milliseconds to scroll one full text width; shorter or longer distances scale in proportion.
     */
    private int rollingTime;
    /**
     * Any value other than 101 loops.
     */
    private int scrollMode;
    private int scrollFirstDelay;
    /**
     * Main-looper handler, so the delayed first pass runs on the UI thread.
     */
    private final Handler firstScrollHandler = new Handler(Looper.getMainLooper());
    private Runnable firstScrollRunnable;
    /**
     * Set by a restart asked before the view was measured: onSizeChanged restarts it then.
     */
    private boolean restartOnLayout;

    public LoopTextView(Context context) {
        this(context, null);
    }

    public LoopTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults(context, attrs, defStyle);
    }

    private void initDefaults(Context context, AttributeSet attrs, int defStyle) {
        rollingTime = 10000;
        // 100: 循环滚动
        scrollMode = 100;
        scrollFirstDelay = 1000;

        setSingleLine();
        // No ellipsis, so the whole line is drawn past the view edge and can be scrolled into
        // view.
        setEllipsize(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.info("DMC", "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRollingTime(int rollingTime) {
        this.rollingTime = rollingTime;
    }

    public void restart() {
        // Set before the width check, so an unmeasured view always retries from onSizeChanged once
        // it has a size.
        restartOnLayout = getMeasuredWidth() == 0;
        if (needsScroll()) {
            scrollOffset = 0;
            canScroll = true;
            startFromRight = true;
            startScroll();
        }
    }

    public void startScroll() {
        // canScroll is true when no pass is running; it turns false when a pass actually starts.
        if (canScroll) {
            setHorizontallyScrolling(true);

            if (scroller == null) {
                scroller = new Scroller(getContext(), new LinearInterpolator());
                setScroller(scroller);
            }

            int txtWidth = measureTextWidth();
            final int distance = txtWidth - scrollOffset;
            // Example: rollingTime 10000 and text width 500. The first pass has offset 0, so
            // distance 500 and 10000 ms. A later pass with offset -300 (view width 300) has
            // distance 800 and 16000 ms.
            final int duration = Double.valueOf(rollingTime * distance * 1.0 / txtWidth).intValue();

            if (startFromRight) {
                // Drops any earlier pending first pass, so repeated restarts schedule only one.
                firstScrollHandler.removeCallbacks(firstScrollRunnable);
                firstScrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scroller.startScroll(scrollOffset, 0, distance, 0, duration);
                        invalidate();
                        // Cleared only when the delayed pass begins; during the delay
                        // computeScroll does nothing.
                        canScroll = false;
                    }
                };
                firstScrollHandler.postDelayed(firstScrollRunnable, scrollFirstDelay);
            } else {
                scroller.startScroll(scrollOffset, 0, distance, 0, duration);
                invalidate();
                canScroll = false;
            }
        }

    }

    public boolean needsScroll() {
        if(getMeasuredWidth() == 0){
            // A view that has not been laid out is measured with unspecified specs before the
            // widths are compared; that width is the text's own, so restart asks again once the
            // view is laid out.
            measure(0,0);
        }
        return measureTextWidth() > getMeasuredWidth();
    }

    public void stopScroll() {
        firstScrollHandler.removeCallbacks(firstScrollRunnable);
        restartOnLayout = false;
        if (scroller != null) {
            canScroll = true;
            // A zero-length scroll to 0 moves the text back to its start; canScroll true keeps
            // computeScroll from starting a new pass.
            scroller.startScroll(0, 0, 0, 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // restart sets the flag again if the view is still unmeasured.
        if (restartOnLayout) {
            restart();
        }
    }

    private int measureTextWidth() {
        TextPaint paint = getPaint();
        Rect bounds = new Rect();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Glyph bounds of the whole text with the current paint, in pixels.
        return bounds.width();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Finished with canScroll false means a started pass has ended.
        if (scroller != null && scroller.isFinished() && !canScroll) {
            // 101: 滚动一次后停止
            if (scrollMode == 101) {
                stopScroll();
            } else {
                canScroll = true;
                // Starting one view-width to the left of 0 places the text just beyond the right
                // edge, so it scrolls in from there.
                scrollOffset = getWidth() * -1;
                startFromRight = false;
                startScroll();
            }
        }

    }

    /**
     * Same field as setRollingTime.
     */
    public int getRndDuration() {
        return this.rollingTime;
    }

    public void setRndDuration(int duration) {
        this.rollingTime = duration;
    }

    public void setScrollMode(int mode) {
        this.scrollMode = mode;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    public void setScrollFirstDelay(int delay) {
        this.scrollFirstDelay = delay;
    }

    public int getScrollFirstDelay() {
        return this.scrollFirstDelay;
    }
}
