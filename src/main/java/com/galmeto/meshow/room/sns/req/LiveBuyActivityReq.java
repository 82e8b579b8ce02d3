/*
 * Asynchronous request whose URL is built from the same id the task reports, parsed into the
 * nested ActivityInfo that holds a path, an icon and a status.
 */
package com.galmeto.meshow.room.sns.req;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

/**
 * With no explicit constructor, only the implicit no-argument constructor exists, so no callback
 * or Context is passed to the base class.
 */
public class LiveBuyActivityReq extends ToastHttpTask {
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public String getUrl() {
        // This literal repeats the value returned by getTaskId; the two must change together.
        return HttpRequestUrls.buildFuncTagUrl(51051001);
    }

    public GenericParser<ActivityInfo> createParser() {
        return new GenericParser<ActivityInfo>(){};
    }

    @Override
    public int getTaskId() {
        return 51051001;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Keep
    public static class ActivityInfo {
        public String activityPath;
        public String activityIcon;
        public int activityStatus;
    }
}
