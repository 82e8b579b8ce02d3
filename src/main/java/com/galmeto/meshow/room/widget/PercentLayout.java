/*
 * A RelativeLayout that keeps a top band equal to a fraction of the screen's shorter side. The
 * fraction comes from the percent XML attribute (0.75 when absent) or from setPercent.
 * updatePaddingTop turns it into pixels and writes it straight into the view's top padding.
 * setPadding adds the same band to any top padding a caller passes, so a later padding call keeps
 * the band.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.lang.reflect.Field;

public class PercentLayout extends RelativeLayout {
    private String TAG = PercentLayout.class.getSimpleName();
    private float percent;
    private int paddingTopPx;

    public PercentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.getResources().obtainAttributes(attrs, R.styleable.PercentLayout);
        percent = ta.getFloat(R.styleable.PercentLayout_percent, 0.75f);
        ta.recycle();
        updatePaddingTop();
        // Color 0 is fully transparent in ARGB.
        setBackgroundColor(0);

    }

    // Writes the computed top padding directly into View.mPaddingTop via reflection
    private void updatePaddingTop() {
        // For example, a shorter side of 1080 px at 0.75 gives 810 px; the cast truncates any
        // fraction.
        paddingTopPx = (int) (AppEnvironment.screenMinSide * percent);
        Logger.info(TAG, "mNewPaddingTop ==> " + paddingTopPx);
        Field mPaddingTopField;
        try {
            mPaddingTopField = View.class.getDeclaredField("mPaddingTop");
            mPaddingTopField.setAccessible(true);
            // The field is written directly rather than through setPadding, so the band is not
            // added twice; if the field is absent, the error is only printed and padding stays as
            // it was.
            mPaddingTopField.setInt(this, paddingTopPx);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setPercent(float percent) {
        if (percent != this.percent) {
            this.percent = percent;
            updatePaddingTop();
            // The direct field write starts no layout pass by itself, hence the explicit request.
            requestLayout();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, paddingTopPx + top, right, bottom);
    }
}
