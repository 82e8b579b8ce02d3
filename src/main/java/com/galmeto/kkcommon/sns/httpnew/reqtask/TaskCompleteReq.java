/*
 * Builds an asynchronous toast-style request that claims the reward for one task by its id and
 * parses the answer with a CheckInParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.CheckInParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Collects the reward of a finished task; the answer lists the tasks completed so far.
 */
public class TaskCompleteReq extends ToastHttpTask<CheckInParser> {
    /**
     * This is the task being rewarded. It is separate from getTaskId, which returns the fixed
     * request id 51010302.
     */
    private long taskId;

    public TaskCompleteReq(Context context, long taskId, ResultCallback<CheckInParser> callback) {
        super(context, callback);
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        // taskId is the only state, so it alone decides the URL.
        return HttpRequestUrls.buildTaskRewardUrl(taskId);
    }

    @Override
    public CheckInParser createResponse() {
        return new CheckInParser();
    }

    @Override
    public int getTaskId() {
        return 51010302;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
