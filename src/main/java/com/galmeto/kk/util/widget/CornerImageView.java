/*
 * Frame that stacks three layers in the order they are added: a centre-cropped
 * RoundAngleImageView, a full-size shade view above it, and a small ad label in the bottom-right
 * corner. The shade takes whatever background resource the caller supplies. The label starts
 * hidden, and callers reach it and the picture through the getters.
 */
package com.galmeto.kk.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.widget.RoundAngleImageView;

/**
 * 圆角图片：图片层之上盖一层圆角遮罩（setShadeBackground），右下角可显示“广告”标签。
 */
public class CornerImageView extends FrameLayout {

    private ImageView pictureView;
    private View shadeView;
    private TextView adTextView;

    public CornerImageView(Context context) {
        // Both shorter constructors chain to the three-argument one, so every way of creating the
        // view builds the same layers.
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pictureView = new RoundAngleImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(pictureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        shadeView = new View(context);
        // Added after the picture, so it is drawn over it.
        addView(shadeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        adTextView = new TextView(context);
        adTextView.setText(R.string.kk_ad);
        adTextView.setTextSize(10);
        adTextView.setTextColor(Color.WHITE);
        adTextView.setBackgroundColor(0x66000000);
        // Two dp in pixels, rounded down. The label's sides get twice that: at density 3.0 that is
        // 6 px vertically and 12 px horizontally.
        int padding = (int) (2 * getResources().getDisplayMetrics().density);
        adTextView.setPadding(padding * 2, padding, padding * 2, padding);
        // Hidden by default; a caller shows it through getAdTextView.
        adTextView.setVisibility(View.GONE);
        addView(adTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.BOTTOM));
    }

    public ImageView getPictureView() {
        return pictureView;
    }

    public TextView getAdTextView() {
        return adTextView;
    }

    /** 遮罩层的背景，用于盖住图片的四角 */
    public void setShadeBackground(int resId) {
        shadeView.setBackgroundResource(resId);
    }

    /**
     * Only the picture layer changes; the shade and label keep their size and place.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        pictureView.setScaleType(scaleType);
    }
}
