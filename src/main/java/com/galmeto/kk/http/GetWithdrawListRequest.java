/*
 * Requests one page of the withdraw list and parses it into GetWithdrawList. pageIndex and
 * pageSize, fixed at construction, are the only inputs and go to
 * HttpRequestUrls.buildPagedOrderUrl.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.GetWithdrawList;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetWithdrawListRequest extends ToastHttpTask {
    private int pageIndex;
    private int pageSize;

    /**
     * The callback type matches the GenericParser<GetWithdrawList> that createResponse returns.
     */
    public GetWithdrawListRequest(Context context, ResultCallback<GenericParser<GetWithdrawList>> callback, int pageIndex, int pageSize) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildPagedOrderUrl(pageIndex, pageSize);
    }

    @Override
    public int getTaskId() {
        return 51010608;
    }

    @Override
    public ResponseParser createResponse() {
        return createWithdrawListParser();
    }

    public GenericParser<GetWithdrawList> createWithdrawListParser() {
        // Empty anonymous body, so the GetWithdrawList argument stays in the generic superclass.
        return new GenericParser<GetWithdrawList>() {
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
