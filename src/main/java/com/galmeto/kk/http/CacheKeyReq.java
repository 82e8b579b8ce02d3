/*
 * Sends cacheKey to the bind-push-client URL and, on success, records locally which key was bound
 * for which user.
 */
package com.galmeto.kk.http;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class CacheKeyReq extends HttpTask {
    private String cacheKey;

    public CacheKeyReq(String cacheKey) {
        super();
        this.cacheKey = cacheKey;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getBindPushClientUrl(cacheKey);
    }

    public SimpleParser newParser() {
        return new SimpleParser() {
            @Override
            protected void onResult(long rc) {
                // Only result code 0 records the pair as key, underscore and user id, e.g. key
                // "abc" with user 42 gives "abc_42".
                if (rc == 0) {

                    CommonSetting.getInstance().setSendClientIdData(cacheKey + "_" + AppSettings.getInstance().getUserId());
                }
            }
        };
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 10005035;
    }
}
