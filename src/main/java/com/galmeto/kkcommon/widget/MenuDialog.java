/*
 * Wraps ActionSheet so items can be added in a chain and the sheet opened or closed through
 * showMenu and closeMenu, which call show and dismiss.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.view.View;

/**
 * An ActionSheet opened with showMenu and closed with closeMenu.
 */
public class MenuDialog extends ActionSheet {

    public MenuDialog(Context context) {
        super(context);
    }

    /**
     * Returns this MenuDialog rather than the parent's type, so addItem calls can be chained.
     */
    @Override
    public MenuDialog addItem(int textRes, int colorRes, View.OnClickListener listener) {
        super.addItem(textRes, colorRes, listener);
        return this;
    }

    public void showMenu() {
        show();
    }

    public void closeMenu() {
        dismiss();
    }
}
