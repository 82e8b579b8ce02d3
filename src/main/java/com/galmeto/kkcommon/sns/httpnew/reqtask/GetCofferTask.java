/*
 * Requests a room's data by roomId and parses the reply with RedPacketConfigParser for the
 * callback, with the Context passed to ToastHttpTask. It keeps the base equals and hashCode, so
 * roomId plays no part in task equality.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.RedPacketConfigParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the red packet config (coffer and limits) of a room.
 */
public class GetCofferTask extends ToastHttpTask<RedPacketConfigParser> {
    private long roomId;

    public GetCofferTask(Context context, long roomId, ResultCallback<RedPacketConfigParser> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        // roomId goes into the URL without a range check.
        return HttpRequestUrls.buildRoomDataUrl(roomId);
    }

    @Override
    public RedPacketConfigParser createResponse() {
        return new RedPacketConfigParser();
    }

    @Override
    public int getTaskId() {
        return 20010022;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
