/*
 * Reads signData, maxamount and orderId from a payment reply. A non-empty signData makes parse
 * return 0 even when TagCode is missing, unparseable or nonzero.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import org.json.JSONObject;

public class PaySignParser extends ResponseParser {

    public String signData;
    public int maxAmount; //限制内容
    public String orderId;

    @Override
    public long parse(String jsonStr) {
        long tag = -1;

        try {
            json = new JSONObject(jsonStr);
            try {
                // A bad or missing TagCode is only logged, so the fields below are still read.
                tag = Long.parseLong(getString("TagCode"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            signData = getString("signData");
            if (!TextUtils.isEmpty(signData)) {
                tag = 0;
            }

            maxAmount = getInt("maxamount");
            orderId = getString("orderId");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tag;
    }

}
