/*
 * Each accepted score becomes a Star stamped with the uptime clock, and addScore only adds it and
 * requests a redraw. onDraw works out each star's progress from that stamp, removes expired stars
 * while iterating, and draws the live ones faded and raised by their progress. It keeps asking for
 * the next frame until the list is empty. reset, release and detaching from the window all empty
 * the list.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows each PK score gain as a star with "+score" that rises from the bottom of its side (left or
 * right half) and fades out. Several gains may be on screen at once.
 */
public class PkStarUpAnimation extends View {

    /**
     * Each star lives for this many ms. onDraw removes it on the first frame at or after that age.
     */
    private static final long DURATION = 1200L;

    private static class Star {
        final String text;
        final boolean left;
        final long start;

        Star(String text, boolean left, long start) {
            this.text = text;
            this.left = left;
            this.start = start;
        }
    }

    private final List<Star> stars = new ArrayList<>();
    private final Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starRadius = CommonUtil.dpToPx(8);
    private final int rise = CommonUtil.dpToPx(60);

    public PkStarUpAnimation(Context context) {
        this(context, null);
    }

    public PkStarUpAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkStarUpAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starPaint.setColor(0xFFFFD200);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CommonUtil.dpToPx(14));
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(2f, 0f, 1f, 0x80000000);
    }

    /**
     * @param left true for the left side's gain, false for the right side's
     */
    public void addScore(long score, boolean left) {
        // Gains of zero or less add nothing, so no "+0" star is shown.
        if (score <= 0) {
            return;
        }
        // The stamp uses the same clock that onDraw reads, so the star's age stays consistent.
        stars.add(new Star("+" + score, left, SystemClock.uptimeMillis()));
        invalidate();
    }

    /**
     * Drops every star on screen.
     */
    public void reset() {
        stars.clear();
        invalidate();
    }

    public void release() {
        reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The list is cleared without a redraw, so no stars remain if the view is attached again.
        stars.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        Iterator<Star> it = stars.iterator();
        while (it.hasNext()) {
            Star star = it.next();
            // For example, at 600 ms t is 0.5, which gives alpha 127 and a star 30 dp above its
            // start.
            float t = (now - star.start) / (float) DURATION;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            int alpha = (int) (255 * (1f - t));
            float cx = star.left ? getWidth() / 4f : getWidth() * 3 / 4f;
            float cy = getHeight() - starRadius - rise * t;
            starPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
            // The star sits one radius left of the centre, and the text starts half a radius right
            // of it, with a baseline lowered by a third of the text size.
            drawStar(canvas, cx - starRadius, cy);
            canvas.drawText(star.text, cx + starRadius / 2f, cy + textPaint.getTextSize() / 3, textPaint);
        }
        // Frames stop once the last star has expired.
        if (!stars.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawStar(Canvas canvas, float cx, float cy) {
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // The ten points are 36 degrees apart, starting straight up, and alternate between the
            // full radius and 45% of it.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? starRadius : starRadius * 0.45f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
        canvas.drawPath(starPath, starPaint);
    }
}
