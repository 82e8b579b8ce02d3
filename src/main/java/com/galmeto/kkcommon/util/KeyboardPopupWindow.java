/*
 * Shows a KeyboardPopLayout in a popup anchored to the bottom of a parent view and keeps the
 * layout's own show and hide in step with the window. The one-argument constructor builds the
 * layout and records the context. show() checks that context before displaying, and dismiss()
 * hides the layout before closing the window.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.activity.ActivityContextWrapper;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

public class KeyboardPopupWindow extends PopupWindow {
    KeyboardPopLayout layout;
    Context context;

    @Override
    public View getContentView() {
        return getKeyboardLayout();
    }

    public KeyboardPopupWindow(Context context) {
        // Width 0, MATCH_PARENT height, not focusable; the context is stored only here, after
        // delegation, so the four-argument constructor leaves it null.
        this(new KeyboardPopLayout(context), 0, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.context = context;
    }

    public KeyboardPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // The cast requires the content view to be a KeyboardPopLayout, otherwise it throws
        // ClassCastException.
        layout = (KeyboardPopLayout) contentView;
        layout.getLayoutParams();
        setBackgroundDrawable(new ColorDrawable(Color.BLUE));

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setOutsideTouchable(false);
        setFocusable(false);
    }

    public KeyboardPopLayout getKeyboardLayout() {
        return layout;
    }

    public void show(View parent) {
        // Skips a window that is already showing or whose context is destroyed; the layout is told
        // to show before the window is placed with a y offset of minus its height.
        if (!isShowing() && !ActivityContextWrapper.isContextDestroyed(context)) {
            layout.show();
            super.showAtLocation(parent, Gravity.BOTTOM, 0, -layout.getHeight());
        }
    }

    @Override
    public void dismiss() {
        // Hides the layout first, then closes the window.
        layout.hide();
        super.dismiss();
    }
}
