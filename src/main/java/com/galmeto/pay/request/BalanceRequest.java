package com.galmeto.pay.request;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.pay.parser.BalanceParser;

/**
 * Loads the balance after a payment to see whether the top-up arrived. roomId is the room the
 * top-up was made from; two queries for the same room are one task.
 */
public class BalanceRequest extends HttpTask<BalanceParser> {

    private long roomId;

    public BalanceRequest(ResultCallback<BalanceParser> callback, long roomId) {
        super(callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildWalletUrl();
    }

    @Override
    public BalanceParser createResponse() {
        return new BalanceParser();
    }

    @Override
    public int getTaskId() {
        return 10005030;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        return roomId == ((BalanceRequest) o).roomId;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (int) (roomId ^ (roomId >>> 32));
    }
}
