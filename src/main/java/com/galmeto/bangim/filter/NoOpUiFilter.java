/*
 * UI filter that shows nothing and has nothing to release on destroy.
 */
package com.galmeto.bangim.filter;

import android.content.Context;

public class NoOpUiFilter extends BaseUiFilter {
    @Override
    public void showUi(Context topContext) {
    }

    @Override
    public void onContextDestroy() {

    }
}
