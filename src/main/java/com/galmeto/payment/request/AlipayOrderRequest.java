package com.galmeto.payment.request;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.PaySignParser;
import com.galmeto.model.UserRecord;

/**
 * Asks the charge server for a signed Alipay order. The record carries the amount in userId, the
 * room in roomId, the goods id in title and, for goods purchases, "1" or "2" in url. The signed
 * order comes back as signData.
 */
public class AlipayOrderRequest extends HttpTask<PaySignParser> {

    private UserRecord record;

    public AlipayOrderRequest(UserRecord record, ResultCallback<PaySignParser> callback) {
        super(callback);
        this.record = record;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildChargeUrl(record.userId, record.roomId, 0, record.title, record.url);
    }

    @Override
    public PaySignParser createResponse() {
        return new PaySignParser();
    }

    @Override
    public int getTaskId() {
        return 10005062;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
