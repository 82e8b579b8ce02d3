/*
 * Fetches an actor's details through the room action URL for a user id and parses them with
 * ActorDetailParser, running asynchronously.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ActorDetailParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetLongIdInfoReq extends ToastHttpTask {

    private long userId;

    public GetLongIdInfoReq(Context context, long userId, ResultCallback<ActorDetailParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRoomActionUrl(userId);
    }

    public ActorDetailParser createParser() {
        return new ActorDetailParser();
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
        return 51060102;
    }

    /**
     * Lists the result codes this task accepts as success: 0 and one task-specific code. The L
     * suffix is required because 5106010203 is larger than the int maximum of 2147483647.
     */
    @Override
    public long[] getSuccessCodes() {
        return new long[] {5106010203L, 0};
    }
}
