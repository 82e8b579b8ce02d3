package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.FillMoneyInfo;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class FillMoneyRequest extends ToastHttpTask {
    long    userId;
    int     type;
    int     count;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    public FillMoneyRequest(Context context, long userId, int type, int count,
                            ResultCallback<GenericParser<FillMoneyInfo>> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
        this.type = type;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getGuardBuyUrl(userId, type, count);
    }

    public GenericParser<FillMoneyInfo> createParser() {
        // The empty anonymous subclass records FillMoneyInfo in its generic superclass, which a
        // plain GenericParser instance would not carry at runtime.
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
