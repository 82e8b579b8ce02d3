package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab bar of the PK rank battle situation screen (record, match, stats); its tabs are declared
 * in its layout.
 */
public class PKRankBattleSituationBarIndicator extends CommonBarIndicator {

    public PKRankBattleSituationBarIndicator(Context context) {
        super(context);
    }

    public PKRankBattleSituationBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PKRankBattleSituationBarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Colours of the selected and the other tabs.
     */
    public void setTabColors(int selectedColor, int normalColor) {
        setTextColors(selectedColor, normalColor);
    }
}
