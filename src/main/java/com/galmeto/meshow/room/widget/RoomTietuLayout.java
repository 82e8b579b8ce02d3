/*
 * A RelativeLayout that records its context and the display's width and height in pixels, taken
 * from the resources' display metrics, when it is constructed.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoomTietuLayout extends RelativeLayout {
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private boolean mLoaded = false;

    public RoomTietuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        this.context = context;
        // Read once in the constructor, so the values are not refreshed when the display size
        // changes later.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
    }
}
