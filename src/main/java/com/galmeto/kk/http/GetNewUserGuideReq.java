/*
 * Fetches the catalogue list that guides new users into live rooms and hands it to the callback as
 * CataListInfo.
 */
package com.galmeto.kk.http;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kk.struct.NewUserGuideCata;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

import java.util.List;

/**
 * 新用户直播间指引
 */
public class GetNewUserGuideReq extends ToastHttpTask {

    public GetNewUserGuideReq(Context context, ResultCallback<GenericParser<CataListInfo>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getNewUserGuideUrl();
    }

    public GenericParser<CataListInfo> newParser() {
        // The empty body makes an anonymous subclass whose generic superclass records CataListInfo
        // for reflection at runtime.
        return new GenericParser<CataListInfo>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 51090305;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Keep
    public class CataListInfo {
        public List<NewUserGuideCata> cataList;
    }
}
