/*
 * Caps fling speed on both axes before RecyclerView's normal fling handling runs, so one swipe
 * cannot throw the list too far. Each velocity component is clamped independently to the range
 * -8000 to 8000 pixels per second, and the sign is kept.
 */
package com.galmeto.meshow.room.richlevel;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// 限制最大滑动速度的RecyclerView
public class SpeedRecyclerView extends RecyclerView {

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampVelocity(velocityX), clampVelocity(velocityY));
    }

    /**
     * Worked values: 12000 becomes 8000, -9500 becomes -8000, 3000 and -3000 pass unchanged, and 0
     * takes the else branch and stays 0.
     */
    private int clampVelocity(int v) {
        if (v > 0) {
            return Math.min(v, 8000);
        } else {
            return Math.max(v, -8000);
        }
    }
}
