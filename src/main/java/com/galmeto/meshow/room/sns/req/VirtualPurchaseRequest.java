/*
 * Sends a purchase for an id, a number of months and a pay type as an async toast task.
 * createResponse hands back a new ExpireMoneyParser through createParser, and the callback given
 * to the constructor is passed to the base task.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.ExpireMoneyParser;

public class VirtualPurchaseRequest extends ToastHttpTask {
    private int luckId;
    private int payMonths;
    private int payType;

    /**
     * Delegates to createParser, which is typed as ExpireMoneyParser to match the callback's type,
     * while this override keeps the raw ResponseParser return type.
     */
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public VirtualPurchaseRequest(Context context, int luckId, int payMonths, int payType,
            ResultCallback<ExpireMoneyParser> resultCallback) {
        super(context, resultCallback);
        this.luckId = luckId;
        this.payMonths = payMonths;
        this.payType = payType;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        // luckId, payMonths and payType go into the virtual-purchase URL unchanged; ExpireMoneyParser
        // reads the reply.
        return SnsApiUrls.getVirtualPurchaseUrl(luckId, payMonths, payType);
    }

    /**
     * Builds a new parser on every call, so no instance is shared between replies.
     */
    public ExpireMoneyParser createParser() {
        return new ExpireMoneyParser();
    }

    @Override
    public int getTaskId() {
        return 10005041;
    }
}
