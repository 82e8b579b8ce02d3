/*
 * A LinearLayout whose constructors force vertical orientation after the superclass has read its
 * attributes, so an XML orientation is overridden; it also keeps the context it was created with.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResultLayout extends LinearLayout {

    private Context context;

    public ResultLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setVertical();
    }


    private void setVertical() {
        setOrientation(VERTICAL);
    }
}
