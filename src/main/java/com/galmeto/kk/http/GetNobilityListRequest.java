/*
 * Fetches the nobility list, taking no parameters, and parses it into Nobility through a
 * GenericParser. Both constructors take a raw ResultCallback, so its parser type is not checked
 * against this task.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.Nobility;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetNobilityListRequest extends ToastHttpTask {

    public GetNobilityListRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    /**
     * This constructor has no context, unlike the other one. Both build the URL from
     * SnsApiUrls.getNobilityListUrl.
     */
    public GetNobilityListRequest(ResultCallback callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getNobilityListUrl();
    }

    @Override
    public int getTaskId() {
        return 51010402;
    }

    @Override
    public ResponseParser createResponse() {
        return createNobilityParser();
    }

    public GenericParser<Nobility> createNobilityParser() {
        // The empty anonymous body gives a subclass whose generic superclass records Nobility,
        // which new GenericParser<Nobility>() alone would erase.
        return new GenericParser<Nobility>() {
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
