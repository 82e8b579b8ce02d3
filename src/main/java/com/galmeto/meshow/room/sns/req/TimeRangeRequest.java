/*
 * Submits a share report built from a type, a userId, a count and a start and end time, and parses
 * the answer with a SimpleParser delivered to the callback.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class TimeRangeRequest extends ToastHttpTask {
    int type;
    long userId;
    int count;

    /**
     * Only the time bounds are final; type, userId and count are package-private fields that can
     * still be reassigned.
     */
    private final long startTime;
    private final long endTime;

    public TimeRangeRequest(Context context, int type, long userId, int count, long startTime,
            long endTime, ResultCallback<SimpleParser> resultCallback) {
        super(context, resultCallback);
        this.type = type;
        this.userId = userId;
        this.count = count;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public ResponseParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public String getUrl() {
        // All five values go into the URL in the same order the constructor takes them after the
        // Context.
        return SnsApiUrls.getShareReportUrl(type, userId, count, startTime, endTime);
    }

    @Override
    public int getTaskId() {
        return 20010021;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

}
