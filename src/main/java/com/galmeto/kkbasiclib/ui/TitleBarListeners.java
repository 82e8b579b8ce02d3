/*
 * Extends TitleBar with setters for click listeners on the left and right buttons, right text,
 * title, separator line and whole bar.
 */
package com.galmeto.kkbasiclib.ui;

import android.view.View;

public interface TitleBarListeners extends TitleBar {
    void setLeftClickListener(View.OnClickListener listener);

    void setRightClickListener(View.OnClickListener listener);

    void setRightTextClickListener(View.OnClickListener listener);

    void setTitleClickListener(View.OnClickListener listener);

    void setTitleBarLineClickListener(View.OnClickListener listener);

    void setTitleBarClickListener(View.OnClickListener listener);
}
