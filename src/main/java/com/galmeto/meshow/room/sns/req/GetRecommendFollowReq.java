/*
 * Sends only count to the recommend URL, with no Context, and reads the reply as a RoomListParser
 * under task id 10002003.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Loads count rooms recommended to follow.
 */
public class GetRecommendFollowReq extends HttpTask<RoomListParser> {
    private int count;

    public GetRecommendFollowReq(int count, ResultCallback<RoomListParser> callback) {
        super(callback);
        this.count = count;
    }

    @Override
    public String getUrl() {
        // count goes out as given, and there is no paging parameter, so a longer list needs a
        // larger count.
        return SnsApiUrls.getRecommendUrl(count);
    }

    @Override
    public RoomListParser createResponse() {
        return new RoomListParser();
    }

    @Override
    public int getTaskId() {
        return 10002003;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
