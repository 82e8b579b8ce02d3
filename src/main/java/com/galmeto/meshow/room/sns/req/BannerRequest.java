/*
 * Builds the banner URL from type and the inverted noCache flag, creates a fresh BannerListParser
 * for each reply and reports under task id 50002002; equals and hashCode extend the base class
 * with type only.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;

/**
 * Loads the banners of one home page: TYPE_HOT for the hot tab, TYPE_RECOMMEND for the recommend
 * tab. noCache asks the server directly instead of the cached copy.
 */
public class BannerRequest extends HttpTask<BannerListParser> {
    public static final int TYPE_HOT = 1;
    public static final int TYPE_RECOMMEND = 2;
    ;
    private int type;
    private boolean noCache;

    public BannerRequest(ResultCallback<BannerListParser> callback, int type, boolean noCache) {
        super(callback);
        this.type = type;
        this.noCache = noCache;
    }

    @Override
    public String getUrl() {
        // The flag is inverted here: noCache true sends false to getBannerUrl, and noCache false
        // sends true.
        return SnsApiUrls.getBannerUrl(type, !noCache);
    }

    @Override
    public BannerListParser createResponse() {
        return new BannerListParser();
    }

    @Override
    public int getTaskId() {
        return 50002002;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // noCache is left out of the comparison, so two requests for the same tab count as equal
        // whether or not they bypass the cache.
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        return type == ((BannerRequest) o).type;
    }

    @Override
    public int hashCode() {
        // Mixing in type as 31 times the base hash plus type keeps equal requests on equal hashes;
        // for example, TYPE_RECOMMEND adds 2 to 31 times the base hash.
        return 31 * super.hashCode() + type;
    }
}
