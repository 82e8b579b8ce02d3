package com.galmeto.kk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class PropsGridView extends GridView {

    private OnTouchBlankPositionListener touchBlankListener;

    public PropsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PropsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge height lets the grid measure every row instead of scrolling,
        // so it can sit inside a scrolling parent. The shift by 2 keeps the value within the size
        // bits of a MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        touchBlankListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlankListener != null) {
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                // Released over a blank area where there is no item.
                if (pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
                    return touchBlankListener.onBlankTouch();
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Interface definition for a callback to be invoked when a blank area is touched.
     */
    public interface OnTouchBlankPositionListener {
        boolean onBlankTouch();
    }
}
