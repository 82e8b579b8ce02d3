/*
 * Asks the paged banner URL for a fixed slice and reads the reply with BannerInfoParser; the only
 * constructor argument is the callback, so every instance sends the same request under task id
 * 50002014.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.BannerInfoParser;

/**
 * Loads the top-up banner shown on the home banners.
 */
public class ChargeBannerReq extends SilentHttpTask<BannerInfoParser> {
    public ChargeBannerReq(ResultCallback<BannerInfoParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        // The arguments 0 and 1 are fixed here, so showing a different slice means changing them,
        // not the constructor.
        return SnsApiUrls.getPagedBannerUrl(0, 1);
    }

    @Override
    public BannerInfoParser createResponse() {
        return new BannerInfoParser();
    }

    @Override
    public int getTaskId() {
        return 50002014;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
