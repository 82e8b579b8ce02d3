/*
 * Sizes and spaces the items of a horizontal RecyclerView. applyItemWidth runs once per created
 * item and fixes its width at 314dp. applySpacing runs on every bind: it pads both sides of the
 * item by the spacing value, and adds extra outer margin only to the first and last positions.
 * setMargins writes margins and calls setLayoutParams only when the values actually change, so an
 * unchanged rebind does not trigger another layout request.
 */
package com.galmeto.meshow.room.richlevel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.util.CommonUtil;

public class PanelLayoutHelper {

    /**
     * Extra dp added outside the first item's start and the last item's end, on top of the normal
     * spacing.
     */
    private float edgeSpacing;

    /**
     * Spacing in dp, converted to pixels on each applySpacing call and used as padding on both
     * sides of every item.
     */
    private int spacing;

    public void applyItemWidth(ViewGroup parent, View view) {

        // The cast needs params produced by a RecyclerView parent, which inflating with the
        // RecyclerView as parent and attachToRoot false gives; any other params type throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams itemLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        int itemWidth = CommonUtil.dpToPx(314.0F);

        itemLayoutParams.width = itemWidth;
        view.setLayoutParams(itemLayoutParams);
    }

    public void applySpacing(View view, int position, int itemCount) {

        int halfSpacing = CommonUtil.dpToPx(view.getContext(), spacing);

        int maskPadding = halfSpacing;

        view.setPadding(maskPadding, 0, maskPadding, 0);

        int leftSpacing = halfSpacing;
        int rightSpacing = halfSpacing;

        // Worked case with itemCount 3: position 0 gets start margin spacing plus edge, position 2
        // gets end margin spacing plus edge, and position 1 gets none. With itemCount 1, position
        // 0 gets both.
        int startMargin = position == 0 ? leftSpacing + CommonUtil.dpToPx(view.getContext(), edgeSpacing) : 0;
        int topMargin = 0;
        int endMargin = position == itemCount - 1 ? rightSpacing + CommonUtil.dpToPx(view.getContext(), edgeSpacing) : 0;
        int bottomMargin = 0;

        setMargins(view, startMargin, topMargin, endMargin, bottomMargin);
    }


    private void setMargins(View view, int startMargin, int topMargin, int endMargin, int bottomMargin) {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean needChange = false;
        // Compares left/right margins against start/end values, so the start and end margins land
        // on the left and right sides.
        if (layoutParams.leftMargin != startMargin || layoutParams.topMargin != topMargin || layoutParams.rightMargin != endMargin || layoutParams.bottomMargin != bottomMargin) {
            needChange = true;
        }

        if (needChange) {
            layoutParams.setMargins(startMargin, topMargin, endMargin, bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }
}
