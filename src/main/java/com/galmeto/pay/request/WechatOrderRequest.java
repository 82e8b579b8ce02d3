package com.galmeto.pay.request;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.WechatPayParser;
import com.galmeto.model.UserRecord;

/**
 * Asks the charge server for a WeChat Pay order (payment mode 22). The record carries the amount
 * in userId, the room in roomId, the goods id in title and, for goods purchases, "1" or "2" in url.
 */
public class WechatOrderRequest extends HttpTask<WechatPayParser> {

    private static final int PAYMENT_MODE_WECHAT = 22;

    private UserRecord record;

    public WechatOrderRequest(UserRecord record, ResultCallback<WechatPayParser> callback) {
        super(callback);
        this.record = record;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildChargeUrl(record.userId, record.roomId, PAYMENT_MODE_WECHAT, 0, record.title, record.url);
    }

    @Override
    public WechatPayParser createResponse() {
        return new WechatPayParser();
    }

    @Override
    public int getTaskId() {
        return 10005901;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
