/*
 * Converts density-independent pixels to whole pixels using the screen density, rounding by adding
 * 0.5 before truncating.
 */
package com.galmeto.statistics;

import android.net.Uri;

public class DensityUtils {
    public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    public static int dipToPx(float dp) {
        return (int) (0.5F + dp * DisplayInfo.application.getResources().getDisplayMetrics().density);
    }

}
