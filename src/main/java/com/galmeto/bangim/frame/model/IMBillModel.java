package com.galmeto.bangim.frame.model;

/**
 * 订单消息（pushMsgType 为 orderMsgType），由 Gson 从消息 JSON 解析。金额单位为分。
 */
public class IMBillModel {
    public String productUrl;
    private String productName;
    private long total;
    private long postage;
    private String merchantPhone;

    public String getProductName() {
        return productName;
    }

    public long getTotal() {
        return total;
    }

    public long getPostage() {
        return postage;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }
}
