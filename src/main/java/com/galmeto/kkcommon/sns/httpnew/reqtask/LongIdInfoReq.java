/*
 * Fetches the room config for a user id and parses it with FanFeedBackParser, running
 * asynchronously.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.FanFeedBackParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class LongIdInfoReq extends ToastHttpTask {

    private long userId;

    /**
     * The callback comes before the user id here, unlike the other requests in this package; for
     * example, new LongIdInfoReq(ctx, cb, 7L) requests the room config for 7.
     */
    public LongIdInfoReq(Context context, ResultCallback<FanFeedBackParser> callback, long userId) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRoomConfigUrl(userId);
    }

    public FanFeedBackParser createParser() {
        return new FanFeedBackParser();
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
        return 50001030;
    }
}
