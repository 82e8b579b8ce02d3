/*
 * Fetches one page of charge records between startTime and endTime and parses it into
 * ChargeHistoryInfo for the callback.
 */
package com.galmeto.kk.http;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kk.struct.ChargeHistory;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

import java.util.List;

/**
 * 拉取充值记录
 */
public class GetChargeHistoryReq extends ToastHttpTask {

    private long startTime, endTime;
    private int pageIndex;

    public GetChargeHistoryReq(Context context, long startTime, long endTime, int pageIndex, ResultCallback<GenericParser<ChargeHistoryInfo>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String getUrl() {
        // The two times and the page index go to the URL builder unchanged.
        return SnsApiUrls.getTimeRangeRecordUrl(startTime, endTime, pageIndex);
    }

    public GenericParser<ChargeHistoryInfo> newParser() {
        // The empty body makes an anonymous subclass whose generic superclass records
        // ChargeHistoryInfo for reflection at runtime.
        return new GenericParser<ChargeHistoryInfo>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 10005005;
    }

    @Override
    public boolean isAsync() {
        return true;
    }


    @Keep
    public static class ChargeHistoryInfo {
        public int pageTotal, chargeTotal;
        public List<ChargeHistory> recordList;
    }
}
