/*
 * Requests category detail data and parses it into PKRichInfo for the callback through
 * ToastHttpTask, with the Context passed along. The request has no fields, so every instance
 * builds the same URL.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.PKRichInfo;

/**
 * Loads the PK rich list shown on the rich rank page.
 */
public class PkRichRankReq extends ToastHttpTask<GenericParser<PKRichInfo>> {
    public PkRichRankReq(Context context, ResultCallback<GenericParser<PKRichInfo>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildCategoryDetailUrl();
    }

    @Override
    public GenericParser<PKRichInfo> createResponse() {
        // Anonymous subclass keeps PKRichInfo as a runtime-readable superclass type argument.
        return new GenericParser<PKRichInfo>() {
        };
    }

    @Override
    public int getTaskId() {
        return 51060405;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
