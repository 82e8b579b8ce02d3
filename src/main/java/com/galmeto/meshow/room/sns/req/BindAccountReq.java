/*
 * Sends nickname and type through the login URL helper and reads the reply with a plain
 * SimpleParser; the Context from the constructor goes to ToastHttpTask, and the result reports
 * under task id 10001009.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Binds a third-party account of type (the login type) with its nickname to the logged-in user.
 */
public class BindAccountReq extends ToastHttpTask<SimpleParser> {
    private String nickname;
    private int type;

    public BindAccountReq(Context context, ResultCallback<SimpleParser> callback, String nickname, int type) {
        super(context, callback);
        this.nickname = nickname;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // Both values are fixed at construction, so each instance always builds the same URL.
        return SnsApiUrls.getLoginUrl(nickname, type);
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10001009;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
