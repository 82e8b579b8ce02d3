package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.ExpireMoneyParser;

public class VirtualPurchaseRequest extends ToastHttpTask {
    /**
     * The user id is an int here, not a long as in the other requests; a long id must be cast to
     * fit.
     */
    private int userId;
    private int type;
    private int count;

    @Override
    public ResponseParser createResponse() {
        return showRetryDialog();
    }

    public VirtualPurchaseRequest(Context context, int userId, int type, int count,
            ResultCallback<ExpireMoneyParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
        this.type = type;
        this.count = count;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        // userId, type and count go into the virtual-purchase URL unchanged; ExpireMoneyParser
        // reads the reply.
        return SnsApiUrls.getVirtualPurchaseUrl(userId, type, count);
    }

    public ExpireMoneyParser showRetryDialog() {
        return new ExpireMoneyParser();
    }

    @Override
    public int getTaskId() {
        return 10005041;
    }
}
