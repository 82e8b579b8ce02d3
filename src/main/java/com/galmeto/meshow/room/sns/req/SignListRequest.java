/*
 * Fetches one page of the sign list and delivers a SignListBean to the callback through a
 * GenericParser. Paging is fixed by the constructor.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.struct.SignListBean;

public class SignListRequest extends ToastHttpTask {
    private int pageIndex;
    /**
     * pageIndex and pageSize are never checked, so zero or negative values reach the URL.
     */
    private int pageSize;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public SignListRequest(Context context, int pageIndex, int pageSize,
            ResultCallback<GenericParser<SignListBean>> resultCallback) {
        super(context, resultCallback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        // pageIndex and pageSize go into the sign-list URL as given.
        return SnsApiUrls.getSignListUrl(pageIndex, pageSize);
    }

    public GenericParser<SignListBean> createParser() {
        // The anonymous subclass keeps SignListBean as a runtime-visible type argument of
        // GenericParser.
        return new GenericParser<SignListBean>() {};
    }

    @Override
    public int getTaskId() {
        return 51011501;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
