/*
 * An HttpTask with an EmptyResult response whose URL is built from the peer's user id; the
 * caller's ResultCallback gets the result.
 */
package com.galmeto.bangim.app.common.model;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

/**
 * 发出私信后通知服务端刷新与对方的私信会话
 */
public class RefreshPrivateSessionReq extends HttpTask<EmptyResult> {
    private long toUserId;

    public RefreshPrivateSessionReq(long toUserId, ResultCallback<EmptyResult> resultCallback) {
        super(resultCallback);
        // The id is kept only to build the URL in getUrl.
        this.toUserId = toUserId;
    }

    @Override
    public EmptyResult createResponse() {
        return new EmptyResult();
    }

    @Override
    public String getUrl() {
        return ImUrls.getToUserUrl(toUserId);
    }

    @Override
    public int getTaskId() {
        // Matches the FuncTag in ImUrls.getToUserUrl.
        return 55010007;
    }
}
