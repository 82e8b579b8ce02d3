/*
 * Builds a third-party login URL from a BaseUserInfo and parses the answer with LoginResultParser
 * for the callback; no Context is passed to HttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.LoginResultParser;
import com.galmeto.kkcommon.struct.BaseUserInfo;

/**
 * Login with a third-party platform account (uid, secret and token in userInfo). Only the
 * callback gets the result.
 */
public class LoginByPhoneTask extends HttpTask<LoginResultParser> {

    /**
     * Held by reference, so changes made to this object after construction but before getUrl runs
     * show up in the URL.
     */
    private BaseUserInfo userInfo;

    public LoginByPhoneTask(BaseUserInfo userInfo, ResultCallback<LoginResultParser> callback) {
        super(callback);
        this.userInfo = userInfo;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildThirdLoginUrl(userInfo);
    }

    @Override
    public LoginResultParser createResponse() {
        return new LoginResultParser();
    }

    @Override
    public int getTaskId() {
        return 40001003;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
