/*
 * Resolves string and layout ids from this package's R inside Robolectric, checking a string, an
 * app name shared with complib's R, and a layout's inflated views.
 */
package com.galmeto.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource apk that aapt builds loads, and the hand-written R's pinned numbers name its entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void pinnedNumbersResolveInTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("显示", context.getString(R.string.kk_show));
        // app_name looked up through this package's R and through com.galmeto.complib.R yields the
        // same text.
        assertEquals(context.getString(com.galmeto.complib.R.string.app_name), context.getString(R.string.app_name));
        View window = LayoutInflater.from(context).inflate(R.layout.kk_log_list, null);
        // The layout is inflated without a parent, and its list id must resolve to a ListView.
        assertTrue(window.findViewById(R.id.list) instanceof ListView);
    }
}
