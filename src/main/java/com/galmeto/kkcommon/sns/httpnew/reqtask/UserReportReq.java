package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.struct.UserRecord;

/**
 * Sends a user report: the reported user, the report type and the optional room, news, reason and
 * evidence taken from record.
 */
public class UserReportReq extends ToastHttpTask<SimpleParser> {
    private UserRecord record;

    public UserReportReq(ResultCallback<SimpleParser> callback, UserRecord record) {
        super(callback);
        this.record = record;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildReportUrl(record);
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 51090101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
