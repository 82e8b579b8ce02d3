/*
 * Requests one page of rank match records by page index and parses them into UserRankMatchs for
 * the callback through ToastHttpTask. Task id and URL builder differ from GetRankListReq, though
 * both parse the same type.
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
 * Loads one page of the user's PK match records. The server pages by 10, which is the page size
 * the loader passes.
 */
public class GetUserRankMatchListReq extends ToastHttpTask<GenericParser<UserRankMatchs>> {
    /**
     * The page number sent to the server; since it has no setter, each page needs its own request.
     */
    private int pageIndex;
    private int pageSize;

    public GetUserRankMatchListReq(Context context, int pageIndex, int pageSize, ResultCallback<GenericParser<UserRankMatchs>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildPagedListUrl(pageIndex);
    }

    @Override
    public GenericParser<UserRankMatchs> createResponse() {
        // Anonymous subclass keeps UserRankMatchs as the superclass's runtime type argument.
        return new GenericParser<UserRankMatchs>() {
        };
    }

    @Override
    public int getTaskId() {
        return 10002038;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
