/*
 * Fetches the medals a user wears via getMedalWearUrl and passes a MedalListResponse parser to the
 * callback. createResponse delegates to createParser, so every call produces a new parser.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.MedalListResponse;

public class PropListRequest extends ToastHttpTask {
    /**
     * userId is the only input and goes straight into the medal-wear URL.
     */
    private long userId;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public PropListRequest(Context context, ResultCallback<MedalListResponse> resultCallback, long userId) {
        super(context, resultCallback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getMedalWearUrl(userId);
    }

    public MedalListResponse createParser() {
        return new MedalListResponse();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 10005065;
    }
}
