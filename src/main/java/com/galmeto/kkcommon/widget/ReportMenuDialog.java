package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The report menu of a room: one row per report level, shown with the room style.
 */
public class ReportMenuDialog extends OptionMenu {

    public ReportMenuDialog(Context context) {
        super(context);
    }
}
