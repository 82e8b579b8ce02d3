/*
 * Buys a guard for an actor through the guard-buy URL and hands a GenericParser of FillMoneyInfo
 * to the callback. The three constructor values are read only in getUrl. getSuccessCodes adds a
 * second accepted result code next to 0.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.FillMoneyInfo;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class FillMoneyRequest extends ToastHttpTask {
    /**
     * actorId, guardId and period are passed to getGuardBuyUrl in that order.
     */
    long    actorId;
    int     guardId;
    int     period;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    public FillMoneyRequest(Context context, long actorId, int guardId, int period,
                            ResultCallback<GenericParser<FillMoneyInfo>> resultCallback) {
        super(context, resultCallback);
        this.actorId = actorId;
        this.guardId = guardId;
        this.period = period;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getGuardBuyUrl(actorId, guardId, period);
    }

    public GenericParser<FillMoneyInfo> createParser() {
        // The empty braces create an anonymous subclass. That subclass records FillMoneyInfo as
        // its generic superclass argument at runtime, which a bare new
        // GenericParser<FillMoneyInfo>() would not keep.
        return new GenericParser<FillMoneyInfo>() {

        };
    }

    @Override
    public int getTaskId() {
        return 20031002;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public long[] getSuccessCodes() {
        return new long[] {0, 8210014L};
    }
}
