/*
 * Fetches user verify info, with no parameters, from SnsApiUrls.getUserVerifyInfoUrl and parses it
 * into UserVerifyInfo.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetUserVerifyInfoRequest extends ToastHttpTask {

    /**
     * Raw ResultCallback; its parser type is not checked against GenericParser<UserVerifyInfo>.
     */
    public GetUserVerifyInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUserVerifyInfoUrl();
    }

    @Override
    public int getTaskId() {
        return 51010601;
    }

    @Override
    public ResponseParser createResponse() {
        return createUserVerifyInfoParser();
    }

    public GenericParser<UserVerifyInfo> createUserVerifyInfoParser() {
        // Empty anonymous subclass, keeping UserVerifyInfo in the generic superclass where a
        // direct instance would erase it.
        return new GenericParser<UserVerifyInfo>() {
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
