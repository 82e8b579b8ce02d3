/*
 * Fetches the appeal payment configuration as a list of AppealModeConf entries wrapped in
 * AppealModeConfList and hands it to the callback.
 */
package com.galmeto.kk.http;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kk.struct.AppealModeConf;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

import java.util.List;

/**
 * 申诉钱包配置
 */
public class AppealModeConfReq extends ToastHttpTask {

    /**
     * The callback type is raw, so the compiler does not check its parser type.
     */
    public AppealModeConfReq(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
            return SnsApiUrls.getAppealModeConfUrl();
    }

    public GenericParser<AppealModeConfList> newParser() {
        // The empty body makes an anonymous subclass whose generic superclass records
        // AppealModeConfList for reflection at runtime.
        return new GenericParser<AppealModeConfList>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 51010111;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Keep
    public static class AppealModeConfList {
        public List<AppealModeConf> confPaymentList;
    }
}
