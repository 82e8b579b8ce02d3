/*
 * Sends a phone number and verification code through the bind-phone URL builder and parses the
 * answer with LoginResultParser for the callback given at construction. No Context is passed to
 * HttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.LoginResultParser;

/**
 * Login with a phone number and the SMS code sent to it. Only the callback gets the result.
 */
public class LoginByPasswordTask extends HttpTask<LoginResultParser> {

    private String phoneNum;
    private String verifyCode;

    public LoginByPasswordTask(String phoneNum, String verifyCode, ResultCallback<LoginResultParser> callback) {
        super(callback);
        this.phoneNum = phoneNum;
        this.verifyCode = verifyCode;
    }

    @Override
    public String getUrl() {
        // Both values reach the URL builder as passed; nothing here checks for null or empty
        // strings.
        return HttpRequestUrls.buildBindPhoneUrl(phoneNum, verifyCode);
    }

    @Override
    public LoginResultParser createResponse() {
        return new LoginResultParser();
    }

    @Override
    public int getTaskId() {
        return 40001011;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
