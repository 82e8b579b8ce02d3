/*
 * Sends an account and password through SnsApiUrls.getVerifyPhoneUrl and reads the reply with a
 * SimpleParser. It extends HttpTask rather than ToastHttpTask.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class LoginRequest extends HttpTask {
    private String account;
    /**
     * Held in a plain String field for the request's lifetime and read only by getUrl.
     */
    private String password;

    @Override
    public ResponseParser createResponse() {
        return createLoginResponse();
    }


    public LoginRequest(Context context, ResultCallback<SimpleParser> callback, String account, String password) {
        super(context, callback);
        this.account = account;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getVerifyPhoneUrl(account, password);
    }


    public SimpleParser createLoginResponse() {
        // New parser on each call; nothing in this class reacts to the result code.
        return new SimpleParser();
    }


    @Override
    public int getTaskId() {
        return 40000025;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
