/*
 * Requests a user's category data by userId and parses it into a UserRankMatchInfo for the
 * callback through ToastHttpTask. It shares URL builder and task id with GetMyRankReq but adds
 * userId to equals and hashCode, so requests for the same user match and those for different users
 * do not.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;

/**
 * Loads one user's PK rank match info.
 */
public class GetUserRankMatchInfoReq extends ToastHttpTask<GenericParser<UserRankMatchInfo>> {
    private long userId;

    public GetUserRankMatchInfoReq(Context context, long userId, ResultCallback<GenericParser<UserRankMatchInfo>> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserCategoryUrl(userId);
    }

    @Override
    public GenericParser<UserRankMatchInfo> createResponse() {
        return new GenericParser<UserRankMatchInfo>() {
        };
    }

    @Override
    public int getTaskId() {
        return 51060402;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        return userId == ((GetUserRankMatchInfoReq) o).userId;
    }

    @Override
    public int hashCode() {
        // userId folds to an int by XOR of its halves; userId 42 has a zero high half and adds 42
        // to 31 times the base hash.
        return 31 * super.hashCode() + (int) (userId ^ (userId >>> 32));
    }
}
