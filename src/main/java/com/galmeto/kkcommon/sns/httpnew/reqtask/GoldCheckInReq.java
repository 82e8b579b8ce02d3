/*
 * Sends a start request for one gold task and parses the reply with GoldCheckInParser. Only a
 * Context constructor exists, so no callback is attached here.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GoldCheckInParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Checks in for one gold task. The answer is broadcast, so every registered receiver sees the new
 * coin count.
 */
public class GoldCheckInReq extends ToastHttpTask<GoldCheckInParser> {
    /**
     * The server-side id of the gold task placed in the URL; unrelated to getTaskId, which returns
     * the fixed request id.
     */
    private long taskId;

    public GoldCheckInReq(Context context, long taskId) {
        super(context);
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildTaskStartUrl(taskId);
    }

    @Override
    public GoldCheckInParser createResponse() {
        return new GoldCheckInParser();
    }

    @Override
    public int getTaskId() {
        return 51010303;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
