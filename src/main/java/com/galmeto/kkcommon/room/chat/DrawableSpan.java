/*
 * Draws a drawable in place of a span of chat text, vertically centred on its line and as wide as
 * the drawable's right bound. The drawable's callback is tied to the text view the span is
 * attached to through ChatSpan. Animation frames redraw that view and are timed on its message
 * queue. A span that is not attached ignores them.
 */
package com.galmeto.kkcommon.room.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable in place of its text, centred on the line. A drawable that changes (an
 * animation) redraws the text view the span is attached to.
 */
public class DrawableSpan extends ChatSpan {
    private final Drawable drawable;
    private final Drawable.Callback callback;

    public DrawableSpan(Drawable drawable) {
        this.drawable = drawable;
        // Without a callback set on the drawable, an animated drawable has nowhere to report new
        // frames and would stay on its first frame.
        callback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateView();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                if (getAttachedView() != null) {
                    // when is an absolute time on the uptime clock, so it is turned into the delay
                    // from now that postDelayed expects.
                    getAttachedView().postDelayed(what, when - android.os.SystemClock.uptimeMillis());
                }
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                if (getAttachedView() != null) {
                    getAttachedView().removeCallbacks(what);
                }
            }
        };
        drawable.setCallback(callback);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = drawable.getBounds();
        if (fm != null) {
            // Widens the line to fit the drawable around the text's centre. For example, ascent
            // -30 and descent 10 give centre -10; a drawable 60 high makes ascent -40 and descent
            // 20.
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            int center = textMetrics.ascent + textHeight / 2;
            fm.ascent = Math.min(textMetrics.ascent, center - bounds.height() / 2);
            fm.descent = Math.max(textMetrics.descent, center + bounds.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is bounds.right, so bounds are expected to start at 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Rect bounds = drawable.getBounds();
        canvas.save();
        // Centres the drawable between top and bottom; with top 0, bottom 50 and a drawable 30
        // high, it is drawn from 10.
        float transY = top + (bottom - top - bounds.height()) / 2f;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
