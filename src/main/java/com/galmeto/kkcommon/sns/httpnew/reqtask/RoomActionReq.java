/*
 * Sends a pair of user ids, roomUserId and toId, to the server and parses the reply with
 * SimpleParser for the callback, with the Context passed to HttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;

/**
 * Reports an action of the room owner roomUserId towards the user toId.
 */
public class RoomActionReq extends HttpTask<SimpleParser> {
    private long roomUserId;
    private long toId;

    public RoomActionReq(Context context, long roomUserId, long toId, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.roomUserId = roomUserId;
        this.toId = toId;
    }

    @Override
    public String getUrl() {
        // Order matters: roomUserId is the first argument and toId the second, so swapping the
        // constructor arguments sends a different pair.
        return HttpRequestUrls.buildLevelUrl(roomUserId, toId);
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 51010901;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
