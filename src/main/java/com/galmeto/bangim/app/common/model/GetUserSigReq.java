/*
 * An HTTP task that requests the signature for a user id and token. It builds the signed URL
 * through ImUrls.getUserSigUrl and parses the reply into a fresh UserSigResult.
 */
package com.galmeto.bangim.app.common.model;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

public class GetUserSigReq extends HttpTask {

    private long userId;
    private String token;

    @Override
    public ResponseParser createResponse() {
        return createResult();
    }

    /**
     * In this constructor the token comes after the callback, unlike in GetSessionListReq.
     */
    public GetUserSigReq(long userId, ResultCallback<UserSigResult> resultCallback, String token) {
        super(resultCallback);
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return ImUrls.getUserSigUrl(userId, token);
    }

    @Override
    public int getTaskId() {
        return 50001009;
    }

    public UserSigResult createResult() {
        return new UserSigResult();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GetUserSigReq that = (GetUserSigReq) obj;

        // Two requests are equal when both are of this exact class with the same user id and
        // token. TextUtils.equals treats two null tokens as equal.
        return userId == that.userId && TextUtils.equals(token, that.token);
    }
}
