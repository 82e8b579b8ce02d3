/*
 * Requests a task status count and returns it as an Integer held by a SingleObjectParser, with the
 * Context passed to HttpTask. No fields are kept, so every instance builds the same URL.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;

/**
 * Loads how many gold tasks are waiting to be done.
 */
public class GetTaskCountReq extends HttpTask<SingleObjectParser<Integer>> {
    public GetTaskCountReq(Context context, ResultCallback<SingleObjectParser<Integer>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildTaskStatusUrl();
    }

    @Override
    public SingleObjectParser<Integer> createResponse() {
        // The anonymous parser overrides getDataKey to name "count" as its data key, and keeps
        // Integer as its superclass type argument.
        return new SingleObjectParser<Integer>() {
            @Override
            public String getDataKey() {
                return "count";
            }
        };
    }

    @Override
    public int getTaskId() {
        return 51010306;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
