package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The combo button of the gift panel: a ring that runs down for duration milliseconds after each
 * start. A press sends one more of the gift and fills the ring again; when the ring has run out
 * the combo is over.
 */
public class GiftComboBtn extends View {
    public interface ClickListener {
        /** The ring moved on. */
        void onComboTick();

        /** The button was pressed. */
        void onComboStart();

        /** The ring ran out. */
        void onComboEnd();

        /** A finger went down on the button. */
        void onPressDown();

        /** The finger was lifted or the touch was cancelled. */
        void onPressUp();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private long duration = 3000L;
    private int frontColor = Color.YELLOW;
    private int backColor = 0x40ffffff;
    private float progress;
    private ValueAnimator animator;
    private ClickListener listener;

    public GiftComboBtn(Context context) {
        this(context, null);
    }

    public GiftComboBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setOnClickListener(v -> {
            resetProgress();
            if (listener != null) {
                listener.onComboStart();
            }
        });
    }

    public GiftComboBtn setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public GiftComboBtn setFrontColor(int frontColor) {
        this.frontColor = frontColor;
        invalidate();
        return this;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onPressDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.onPressUp();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Fills the ring and lets it run down.
     */
    public void start() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
            if (listener != null) {
                listener.onComboTick();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onComboEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Fills the ring again, so the combo lasts a full duration from now.
     */
    public void resetProgress() {
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(backColor);
        canvas.drawArc(ringBounds, 0, 360, false, paint);
        paint.setColor(frontColor);
        canvas.drawArc(ringBounds, -90, 360 * progress, false, paint);
    }
}
