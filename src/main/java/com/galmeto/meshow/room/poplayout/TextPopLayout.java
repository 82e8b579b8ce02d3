/*
 * Builds a plain TextView for a popup, with white 14 sp text, 10 dp padding at the sides and 4 dp
 * padding at the top and bottom. It shows a string resource when one has been set. The remaining
 * TitleBar methods return the stored x and y values, fixed -2 values, a style resource and a
 * background drawable.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * Description: 弹窗显示自定义 textview
 */
public class TextPopLayout implements TitleBar {
    private Context context;
    private TextView textView;
    private int textResId;
    private int x, y;

    @Override
    public View getBarView() {
        if (null != textView) {
            return textView;
        }

        TextView view = new TextView(context);
        view.setFocusable(true);
        view.setTextSize(14f);
        view.setTextColor(context.getResources().getColor(R.color.kk_text_white));

        // Both paddings are converted from dp to pixels using this context.
        final int padding = CommonUtil.dpToPx(context, 10.0F);
        final int paddingBottom = CommonUtil.dpToPx(context, 4.0F);

        view.setPadding(padding, paddingBottom, padding, paddingBottom);

        // An id of zero or below leaves the view without text.
        if (textResId > 0) {
            view.setText(context.getString(textResId));
        }

        return view;
    }

    @Override
    public void recycle() {
        textView = null;
    }

    @Override
    public int getLeftIconRes() {
        return x;
    }

    @Override
    public int getRightIconRes() {
        return y;
    }

    @Override
    public int getTitleColor() {
        return -2;
    }

    @Override
    public int getRightTextColor() {
        return -2;
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupColorAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.drawable.kk_namecard_toolbar_report_bg);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

}
