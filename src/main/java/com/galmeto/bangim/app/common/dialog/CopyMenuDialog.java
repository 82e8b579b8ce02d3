/*
 * Shows a small popup dialog just above a given view, with a copy item and a clickable root area.
 * onCreate inflates the layout, fixes the window width at 100dp and draws the arrow. showAt then
 * finds the anchor on screen, positions the window, shows it and attaches the two click listeners.
 */
package com.galmeto.bangim.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.drawable.ArrowDrawable;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * 显示在指定控件上方的复制菜单
 */
public class CopyMenuDialog extends Dialog {

    private Context context;
    private LinearLayout rootLayout;
    private TextView copyView;

    public CopyMenuDialog(Context context) {
        super(context, R.style.IMPopDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.kk_base_im_menu);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtil.dpToPx(context, 100.0f);
        window.setAttributes(lp);
        ImageView arrow = (ImageView) findViewById(R.id.ivArrow);
        arrow.setImageDrawable(new ArrowDrawable(context.getResources().getColor(R.color.kk_black_80), 80));
        rootLayout = (LinearLayout) findViewById(R.id.llRoot);
        copyView = (TextView) findViewById(R.id.tv_copy);
    }

    public void showAt(View view, View.OnClickListener copyListener, View.OnClickListener otherListener) {
        int [] location = new int[2];
        view.getLocationOnScreen(location);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Centres the 100dp window over the anchor. An anchor at x=200 that is 300px wide, with
        // 100dp = 200px, gives 200 + (300 - 200) / 2 = 250.
        lp.x = location[0] + (view.getMeasuredWidth() - CommonUtil.dpToPx(context, 100.0f)) / 2;
        // Raises the window 1.5 anchor heights above the anchor's top, so a top of 800 and a
        // height of 100 give y=650.
        lp.y = (int) (location[1] - view.getMeasuredHeight() * 1.5);
        window.setAttributes(lp);
        // On the first call, show() runs onCreate, which sets copyView and rootLayout, so the
        // listeners must be attached after it.
        show();
        copyView.setOnClickListener(copyListener);
        rootLayout.setOnClickListener(otherListener);
    }
}
