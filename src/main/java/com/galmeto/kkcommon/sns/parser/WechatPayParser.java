/*
 * Parses a WeChat pay order reply. On TagCode 0 it fills a PayReq from the appid, partnerid,
 * prepayid, package, timestamp, sign and noncestr keys and keeps orderId; on any other code it
 * reads only maxamount. Without TagCode nothing is read and -1 is returned.
 */
package com.galmeto.kkcommon.sns.parser;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayParser extends ResponseParser {
    
    public PayReq payReq;
    public String  orderId;
    public int maxAmount; //限制内容
    private final String prepayIdKey = "prepayid";
    private final String packageKey = "package";
    private final String timestampKey = "timestamp";
    private final String signKey = "sign";
    private final String nonceStrKey = "noncestr";
    private final String appIdKey = "appid";
    private final String partnerIdKey = "partnerid";
    private final String orderIdKey = "orderId";
    
    @Override
    public long parse(String jsonStr) {
        long tag = -1;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
                if (tag != 0) {
                    maxAmount = getInt("maxamount");
                } else {
                    // A new PayReq is made for each parse with TagCode 0; on a nonzero code payReq
                    // keeps its earlier value, which is null on a fresh parser.
                    payReq = new PayReq();

                    payReq.appId = getString(appIdKey);
                    payReq.partnerId = getString(partnerIdKey);
                    payReq.prepayId = getString(prepayIdKey);
                    payReq.packageValue = getString(packageKey);
                    payReq.timeStamp = getString(timestampKey);
                    payReq.sign = getString(signKey);
                    payReq.nonceStr = getString(nonceStrKey);
                    orderId = getString(orderIdKey);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON returns 103 here, not -1, so it gives a different code from a missing
            // TagCode.
            tag = 103;
            e.printStackTrace();
        }

        return tag;
    }
}
