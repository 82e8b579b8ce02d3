/*
 * Requests one page of activities, always 10 entries a page, and parses them as ActivityBean items
 * for the callback through ToastHttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.struct.ActivityBean;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Loads one page of the activity list, 10 activities a page.
 */
public class GetActivityListReq extends ToastHttpTask<GenericParser<ActivityBean>> {

    private static final int PAGE_SIZE = 10;

    private int pageIndex;

    public GetActivityListReq(Context context, int pageIndex, ResultCallback<GenericParser<ActivityBean>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
    }

    @Override
    public String getUrl() {
        // The first argument is fixed at 0 and only pageIndex varies; with no setter, each page
        // needs a new request.
        return SnsApiUrls.getPagedTypeUrl(0, pageIndex, PAGE_SIZE);
    }

    @Override
    public GenericParser<ActivityBean> createResponse() {
        // The empty anonymous subclass keeps ActivityBean as a type argument of the superclass,
        // which reflection can read at runtime.
        return new GenericParser<ActivityBean>() {
        };
    }

    @Override
    public int getTaskId() {
        return 50002003;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
