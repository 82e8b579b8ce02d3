/*
 * A RelativeLayout measured at a fixed height: an integer dp attribute, converted to pixels,
 * replaces the parent's height spec on every measure, and the width is left to the parent.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class MyRelativeLayout extends RelativeLayout {
    private int fixedHeight;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.MyRelativeLayout);

        // A missing attribute gives 0, which measures the layout at zero height.
        fixedHeight = CommonUtil.dpToPx(context, a.getInteger(R.styleable.MyRelativeLayout_layout_height, 0));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
    }
}
