/*
 * Fetches the nobility state and parses it into NobilityState. It extends ToastHttpTask
 * parameterised with GenericParser<NobilityState>, the same type its constructor's callback and
 * createResponse use, where most request classes here stay raw.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.NobilityState;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * The URL comes from SnsApiUrls.getNobilityStateUrl, which takes no arguments.
 */
public class GetNobilityStateRequest extends ToastHttpTask<GenericParser<NobilityState>> {

    public GetNobilityStateRequest(Context context, ResultCallback<GenericParser<NobilityState>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getNobilityStateUrl();
    }

    @Override
    public int getTaskId() {
        return 51010401;
    }

    @Override
    public GenericParser<NobilityState> createResponse() {
        return createNobilityStateParser();
    }

    public GenericParser<NobilityState> createNobilityStateParser() {
        // Anonymous empty subclass, so the NobilityState argument survives in the generic
        // superclass instead of being erased.
        return new GenericParser<NobilityState>() {
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
