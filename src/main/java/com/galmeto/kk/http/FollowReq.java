/*
 * Follows or unfollows one user through the guard-operate URL and reports the plain result to the
 * callback.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class FollowReq extends ToastHttpTask {

    private long userId;
    private boolean follow;

    public FollowReq(Context context, ResultCallback<SimpleParser> callback, long userId, boolean follow) {
        super(context, callback);
        this.userId = userId;
        this.follow = follow;
    }

    @Override
    public String getUrl() {
        // The flag maps to an operation code: true sends 0 and false sends 1.
        return SnsApiUrls.getGuardOperateUrl(userId, follow ? 0 : 1);
    }

    public SimpleParser newParser() {
        return new SimpleParser();
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 20031009;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
