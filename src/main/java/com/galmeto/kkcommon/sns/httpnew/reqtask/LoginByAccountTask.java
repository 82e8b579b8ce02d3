package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.LoginParser;

/**
 * Account login. With upToken (login types -4, -3, -2) the encoded account and password are sent;
 * with a third-party token (types 1, 2, 20, 23) the platform uid, union id and session are sent.
 * Only the callback gets the result.
 */
public class LoginByAccountTask extends HttpTask<LoginParser> {

    private int loginType;
    private String upToken;
    private String uid;
    private String unionId;
    private String sessionId;

    public LoginByAccountTask(String upToken, int loginType, ResultCallback<LoginParser> callback) {
        super(callback);
        this.upToken = upToken;
        this.loginType = loginType;
    }

    public LoginByAccountTask(int loginType, String uid, String unionId, String sessionId, ResultCallback<LoginParser> callback) {
        super(callback);
        this.loginType = loginType;
        this.uid = uid;
        this.unionId = unionId;
        this.sessionId = sessionId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildLoginUrl(loginType, upToken, uid, unionId, sessionId);
    }

    @Override
    public LoginParser createResponse() {
        return new LoginParser();
    }

    @Override
    public int getTaskId() {
        return upToken != null ? 40000021 : 40000002;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
