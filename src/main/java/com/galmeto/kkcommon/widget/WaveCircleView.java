/*
 * Draws fading white rings that grow from random points in the view. While running is true, a
 * posted task adds a ring at most every 5 seconds. Each ring's radius and alpha are computed from
 * its age at draw time. onDraw drops rings older than 10 seconds and schedules another redraw
 * every 40 ms while any remain, so redrawing stops once the list is empty.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WaveCircleView extends View {
    private int maxRadius;
    private Paint ringPaint;
    /**
     * Ring lifetime in ms; it is also the time a ring takes to reach maxRadius and zero alpha.
     */
    private long ringDuration = 10000;
    /**
     * Minimum gap in ms between rings; it is also the delay before spawnTask runs again.
     */
    private int spawnInterval = 5000;
    private Interpolator interpolator = new LinearInterpolator();
    private int minRadius = 1;

    private List<Ripple> ripples = new ArrayList<>();

    private int viewWidth;
    private int viewHeight;

    private boolean running;
    private Context context;

    private int pointX;
    private int pointY;

    Random random = new Random();

    public WaveCircleView(Context context) {
        this(context, null);
    }

    public WaveCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(false);
        ringPaint.setStrokeWidth(CommonUtil.dpToPx(context, 4f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // The ring radius grows up to the smaller side length, not half of it.
        maxRadius = Math.min(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Ripple> itr = ripples.iterator();
        while (itr.hasNext()) {
            Ripple ripple = itr.next();
            // Age is checked before drawing, so an expired ring is removed instead of being drawn.
            if (System.currentTimeMillis() - ripple.startTime < ringDuration) {
                ringPaint.setAlpha(ripple.getAlpha());
                canvas.drawCircle(ripple.getCenterX(), ripple.getCenterY(), ripple.getRadius(), ringPaint);
            } else {
                itr.remove();
            }
        }
        if (ripples.size() > 0) {
            // Redraws about 25 times a second, but only while rings exist; a new ring restarts the
            // cycle through invalidate.
            postInvalidateDelayed(40);
        }
    }

    private long lastSpawnTime;
    private Runnable spawnTask = new Runnable() {
        @Override
        public void run() {
            // Once running is false, the task neither spawns a ring nor posts itself again, which
            // ends the cycle.
            if (running) {
                spawnRipple();
                postDelayed(spawnTask,spawnInterval);
            }
        }
    };

    private void spawnRipple() {
        long curtTime = System.currentTimeMillis();
        // Skips spawning if less than spawnInterval has passed since the last ring, so extra calls
        // cannot add rings faster.
        if (curtTime - lastSpawnTime >= spawnInterval) {
            Ripple ring = new Ripple(getRandomX(), getRandomY());
            ripples.add(ring);
            invalidate();
            lastSpawnTime = curtTime;
        }
    }

    private int getRandomX() {
        // The bound is the width plus 1, so a point can lie on the right edge and the bound stays
        // positive when the width is 0.
        pointX = random.nextInt(viewWidth + 1);
        return pointX;
    }

    private int getRandomY() {
        pointY = random.nextInt(viewHeight + 1);
        return pointY;
    }

    public boolean getRunning() {
        return running;
    }

    private class Ripple {

        private long startTime;
        private int centerX;
        private int centerY;


        public Ripple(int centerX, int centerY) {
            startTime = System.currentTimeMillis();
            this.centerX = centerX;
            this.centerY = centerY;
        }

        public int getAlpha() {
            float ratio = ((System.currentTimeMillis() - startTime) * 1.0f) / ringDuration;
            // Alpha falls from 0x33 (51) to 0 over the ring's lifetime; at 5 of 10 seconds it is
            // 25.
            return (int) ((1 - interpolator.getInterpolation(ratio)) * 0x33);
        }

        public float getRadius() {
            float ratio = ((System.currentTimeMillis() - startTime) * 1.0f) / ringDuration;
            // Radius grows linearly with age; at 5 of 10 seconds with maxRadius 400 it is 1 + 399
            // * 0.5 = 200.5.
            return minRadius + (maxRadius - minRadius) * interpolator.getInterpolation(ratio);
        }

        public int getCenterX() {
            return centerX;
        }

        public int getCenterY() {
            return centerY;
        }

    }

}
