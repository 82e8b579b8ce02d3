/*
 * Sends userKey and userId to the URL from HttpRequestUrls.buildUserDpUrl and reports the result
 * to the callback, accepting one more result code besides 0 as success.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;

public class UserIdReq extends ToastHttpTask {
    private String userKey;
    private long userId;

    public UserIdReq(Context context, ResultCallback<SimpleParser> callback,String userKey,long userId) {
        super(context, callback);
        this.userKey = userKey;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserDpUrl(userKey,userId);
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
        return 51010107;
    }

    @Override
    public long[] getSuccessCodes() {
        // The L suffix is needed because the second code exceeds the int range, whose maximum is
        // 2147483647.
        return new long[] {0L, 5101010703L};
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
