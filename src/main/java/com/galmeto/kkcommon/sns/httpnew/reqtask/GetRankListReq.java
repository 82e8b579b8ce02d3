/*
 * Requests one page of rank matches with the caller's page index and size and parses them into
 * UserRankMatchs for the callback through ToastHttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserRankMatchs;

/**
 * Loads one page of the PK rank list.
 */
public class GetRankListReq extends ToastHttpTask<GenericParser<UserRankMatchs>> {
    private int pageIndex;
    private int pageSize;

    public GetRankListReq(Context context, int pageIndex, int pageSize, ResultCallback<GenericParser<UserRankMatchs>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        // Both values come from the caller with no bounds check, so a size of 0 or a negative
        // index reaches the URL builder unchanged.
        return HttpRequestUrls.buildPagedTypeUrl(pageIndex, pageSize);
    }

    @Override
    public GenericParser<UserRankMatchs> createResponse() {
        // Anonymous subclass keeps UserRankMatchs as a runtime-readable type argument.
        return new GenericParser<UserRankMatchs>() {
        };
    }

    @Override
    public int getTaskId() {
        return 51060404;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
