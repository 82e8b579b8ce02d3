/*
 * A LinearLayout whose height is always a fixed dp value. The value is read from the integer
 * layout_height attribute of the MyRelativeLayout styleable and converted to pixels, while the
 * width is measured as the parent asks.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class MyLinearLayout extends LinearLayout {
    private int fixedHeight;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor no attributes are read, so fixedHeight stays 0.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.MyRelativeLayout);

        fixedHeight = CommonUtil.dpToPx(context, a.getInteger(R.styleable.MyRelativeLayout_layout_height, 0));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
    }
}
