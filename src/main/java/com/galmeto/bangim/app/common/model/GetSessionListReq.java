/*
 * An HTTP task that fetches the session list for a user id and token. getUrl builds the request
 * through ImUrls.getSessionListUrl, and each createResponse call returns a new SessionListResult.
 */
package com.galmeto.bangim.app.common.model;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

public class GetSessionListReq extends HttpTask {
    private long userId;
    private String token;

    @Override
    public ResponseParser createResponse() {
        return createResult();
    }

    public GetSessionListReq(long userId, String token, ResultCallback<SessionListResult> resultCallback) {
        super(resultCallback);
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return ImUrls.getSessionListUrl(userId, token);
    }

    public SessionListResult createResult() {
        return new SessionListResult();
    }

    @Override
    public int getTaskId() {
        // Matches the FuncTag 55010003 that getSessionListUrl writes.
        return 55010003;
    }
}
