package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose top edge fades out, so older rows of a chat dissolve instead of being cut.
 */
public class FadingListView extends ListView {

    public FadingListView(Context context) {
        super(context);
        init();
    }

    public FadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength((int) (40 * getResources().getDisplayMetrics().density));
    }

    /**
     * Only the top edge fades.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
