/*
 * Describes an asynchronous request that unfollows one user. The answer goes to a status parser
 * built with that userId, and two requests are equal only when they target the same user.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.FollowStatusParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Unfollows userId. The result carries task id 10003002 and is broadcast.
 */
public class UnfollowReq extends ToastHttpTask<FollowStatusParser> {
    private long userId;

    public UnfollowReq(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUnfollowUrl(userId);
    }

    @Override
    public FollowStatusParser createResponse() {
        // Each new parser receives the userId of this request.
        return new FollowStatusParser(userId);
    }

    @Override
    public int getTaskId() {
        return 10003002;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass check keeps subclasses from equaling an UnfollowReq, and super.equals must
        // agree before userIds are compared.
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        return userId == ((UnfollowReq) o).userId;
    }

    @Override
    public int hashCode() {
        // XORing the high and low halves folds the 64-bit id into an int; for example, userId 1
        // gives 31 * super.hashCode() + 1.
        return 31 * super.hashCode() + (int) (userId ^ (userId >>> 32));
    }
}
