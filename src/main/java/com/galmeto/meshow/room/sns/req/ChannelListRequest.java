/*
 * Takes no parameters, so every instance builds the same home config URL; each reply gets a fresh
 * CataListParser and reports asynchronously under task id 50001004.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.CataListParser;

/**
 * Loads the home channel list (the tabs shown above the room lists), read from cataList.
 */
public class ChannelListRequest extends HttpTask<CataListParser> {
    public ChannelListRequest(ResultCallback<CataListParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getHomeConfigUrl();
    }

    @Override
    public CataListParser createResponse() {
        // createResponse returns a new parser on each call, so no parser state is shared between
        // replies.
        return new CataListParser();
    }

    @Override
    public int getTaskId() {
        return 50001004;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
