/*
 * Builds ActionSheet rows from string resources. addItem looks up the text through the kept
 * Context and adds it in one fixed dark grey, returning this for chaining; addOption makes the
 * same call.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * An ActionSheet whose items all use the plain text colour.
 */
public class OptionMenu extends ActionSheet {
    private final Context context;

    public OptionMenu(Context context) {
        super(context);
        this.context = context;
    }

    public OptionMenu addItem(int textRes, View.OnClickListener listener) {
        // Passes a String, so this goes to the parent's text-and-colour overload, not back into
        // this method; the colour is 0x33 in each channel, fully opaque.
        addItem(context.getString(textRes), Color.rgb(0x33, 0x33, 0x33), listener);
        return this;
    }

    public OptionMenu addOption(int textRes, View.OnClickListener listener) {
        return addItem(textRes, listener);
    }
}
