/*
 * Fetches one page of message history for a type within a time range and parses it with a
 * PageListParser that knows the page size. All five values are fixed at construction. getUrl reads
 * every one of them, and createResponse reads pageSize as well.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.PageListParser;

public class PageListRequest extends ToastHttpTask {
    int             type;
    int             pageIndex;
    int             pageSize;
    long            startTime;
    long            endTime;

    /**
     * The constructor takes pageSize before pageIndex, which is the same order getUrl passes them
     * in.
     */
    public PageListRequest(Context context, int pageSize, int pageIndex, int type,
            long startTime, long endTime, ResultCallback<PageListParser> resultCallback) {
        super(context, resultCallback);
        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getMessageHistoryUrl(pageSize, pageIndex, type, startTime, endTime);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public ResponseParser createResponse() {
        // The same pageSize goes into both the URL and the parser, so the parser works with the
        // page length that was requested.
        return new PageListParser(pageSize);
    }

    @Override
    public int getTaskId() {
        return 50006104;
    }
}
