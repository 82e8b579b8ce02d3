/*
 * RelativeLayout that sets its own height from its width and an aspect ratio read from layout
 * attributes, with a default ratio of 1, which makes it square.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmeto.kk.R;

import static com.galmeto.kkcommon.util.Logger.info;

public class PictureLayout extends RelativeLayout {

    private float aspectRatio;

    public PictureLayout(Context context) {
        this(context, null);
    }

    public PictureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PictureLayout);
        // Index 0 of the styleable holds the ratio.
        aspectRatio = typedArray.getFloat(0, 1f);
        info("DMC", aspectRatio + "");
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the width divided by the ratio, truncated and made exact, whatever height
        // the parent offered; width 1080 with ratio 1.5 gives height 720.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio), MeasureSpec.EXACTLY));
    }
}
