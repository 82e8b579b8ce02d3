/*
 * Read-only view of a title bar: its root view, icon resources, colours, background, title
 * visibility, plus recycle.
 */
package com.galmeto.kkbasiclib.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface TitleBar {

    View getBarView();

    void recycle();

    int getLeftIconRes();

    int getRightIconRes();

    int getRightTextColor();

    int getBackgroundColor();

    int getTitleColor();

    Drawable getBackgroundDrawable();

    boolean isTitleVisible();
}
