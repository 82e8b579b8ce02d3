/*
 * Asks the server for the review status of one appeal, identified by appealId, and parses the
 * reply into AppealInfo for the callback.
 */
package com.galmeto.kk.http;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * 申诉审核状态请求
 */
public class AppealInfoReq extends ToastHttpTask {

    String appealId;

    public AppealInfoReq(Context context, String appealId, ResultCallback<GenericParser<AppealInfo>> callback) {
        super(context, callback);
        this.appealId = appealId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getAppealStatusUrl(appealId);
    }

    public GenericParser<AppealInfo> newParser() {
        // The empty body makes an anonymous subclass whose generic superclass records AppealInfo,
        // which reflection can read at runtime.
        return new GenericParser<AppealInfo>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 51010110;
    }

    @Override
    public boolean isAsync() {
        return true;
    }


    @Keep
    public static class AppealInfo {
        public int checkCode;
        public String checkDesc;
    }
}
