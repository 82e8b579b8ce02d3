/*
 * Requests a user's category data by userId and parses it into a UserRankMatchInfo for the
 * callback. It extends plain HttpTask rather than ToastHttpTask and keeps the base equals and
 * hashCode; GetUserRankMatchInfoReq uses the same URL builder and task id.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;

/**
 * Loads the PK rank match info of the given (own) user for the rank page's bottom bar.
 */
public class GetMyRankReq extends HttpTask<GenericParser<UserRankMatchInfo>> {
    private long userId;

    public GetMyRankReq(Context context, long userId, ResultCallback<GenericParser<UserRankMatchInfo>> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserCategoryUrl(userId);
    }

    @Override
    public GenericParser<UserRankMatchInfo> createResponse() {
        // Anonymous subclass so UserRankMatchInfo stays readable as the superclass's type argument
        // at runtime.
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
}
