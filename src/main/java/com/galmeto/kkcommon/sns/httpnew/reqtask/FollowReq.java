/*
 * Sends a follow request for userId together with the room it comes from and parses the answer
 * with FollowFansParser. One constructor takes a callback and one does not; both pass the Context
 * to ToastHttpTask. Task equality is narrowed to userId.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Follows userId (from the room roomId, 0 outside rooms). The result carries task id 10003001;
 * without a callback it is broadcast.
 */
public class FollowReq extends ToastHttpTask<FollowFansParser> {
    /**
     * Goes into the URL and is the only field read by equals and hashCode.
     */
    private long userId;
    private long roomId;

    public FollowReq(Context context, long userId, long roomId) {
        super(context);
        this.userId = userId;
        this.roomId = roomId;
    }

    public FollowReq(Context context, long userId, long roomId, ResultCallback<FollowFansParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildFollowUrl(userId, roomId);
    }

    @Override
    public FollowFansParser createResponse() {
        return new FollowFansParser();
    }

    @Override
    public int getTaskId() {
        return 10003001;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        // roomId is left out of the comparison: following user 7 from room 1 and from room 2 gives
        // equal tasks with equal hash codes.
        return userId == ((FollowReq) o).userId;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (int) (userId ^ (userId >>> 32));
    }
}
