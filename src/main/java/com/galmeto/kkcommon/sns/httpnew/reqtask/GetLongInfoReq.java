/*
 * Looks up a user by id and parses the reply with UserLiveParser. Unlike the toast-based tasks, it
 * extends HttpTask directly and reports itself as synchronous and as priority. It can be built
 * with or without a Context.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.UserLiveParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

public class GetLongInfoReq extends HttpTask {

    private long userId;

    public GetLongInfoReq(Context context, long userId, ResultCallback<UserLiveParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    /**
     * Passes no Context to the base task; the other constructor passes one through.
     */
    public GetLongInfoReq(long userId, ResultCallback<UserLiveParser> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserInfoByIdUrl(userId);
    }

    public UserLiveParser createParser() {
        return new UserLiveParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean isPriority() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 10005042;
    }
}
