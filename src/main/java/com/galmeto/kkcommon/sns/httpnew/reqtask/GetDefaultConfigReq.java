package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.CheckInTaskListParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

/**
 * Fetches the task list through buildTaskListUrl and parses it with CheckInTaskListParser. The raw
 * callback type is not checked at compile time.
 */
public class GetDefaultConfigReq extends ToastHttpTask {

    public GetDefaultConfigReq(Context context,ResultCallback callback) {
        super(context,callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildTaskListUrl();
    }

    public CheckInTaskListParser createParser() {
        return new CheckInTaskListParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 51010301;
    }
}
