/*
 * Feeds a payment config through PackageListParser and checks which category
 * RechargeTierUtil.findTierForAmount picks for several amounts, telling the categories apart by
 * their count.
 */
package com.galmeto.fillmoney.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.payment.parser.PackageListParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Top-up: the payment config read from the server picks the tier (and its gift package) for an amount. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeTierUtilTest {

    @Test
    public void amountFindsItsTierAndAboveAllTheLastEnabledOne() {
        PackageListParser parser = new PackageListParser();
        // Parse returns the TagCode, 0 here, and only code 0 fills parser.listener with the
        // config.
        assertEquals(0, parser.parse("{\"TagCode\":\"0\",\"paymentCategories\":["
                + "{\"sort\":1,\"id\":100,\"enabled\":true,\"count\":11},"
                + "{\"sort\":100,\"id\":500,\"enabled\":true,\"count\":12},"
                + "{\"sort\":500,\"id\":1000,\"enabled\":false,\"count\":13}]}"));
        ConfigListener config = parser.listener;

        // The test expects 50 to pick the count-11 category and 100 the count-12 one.
        assertEquals(11, RechargeTierUtil.findTierForAmount(50, config).count);
        assertEquals(12, RechargeTierUtil.findTierForAmount(100, config).count);
        // The count-13 category is disabled, so 5000, above every category, is expected to land on
        // count 12, the last enabled one; 0 is expected to find none.
        assertEquals(12, RechargeTierUtil.findTierForAmount(5000, config).count);
        assertNull(RechargeTierUtil.findTierForAmount(0, config));
    }
}
