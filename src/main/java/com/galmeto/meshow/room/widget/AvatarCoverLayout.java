/*
 * Holds a display type and three pixel sizes converted from dp, plus an inflater from the
 * constructor's context; only the type can be changed from outside, through setType.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.util.CommonUtil;

public class AvatarCoverLayout extends FrameLayout {

    private int type = 0;
    /**
     * Sizes are converted once per instance; for example, 32 dp becomes 64 px on a density-2.0
     * screen.
     */
    private int smallSize = CommonUtil.dpToPx(32.0F);
    private int largeSize = CommonUtil.dpToPx(46.0F);
    private int spacing = CommonUtil.dpToPx(12.0F);
    private LayoutInflater inflater;

    public AvatarCoverLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public void setType(int type) {
        this.type = type;
    }
}
