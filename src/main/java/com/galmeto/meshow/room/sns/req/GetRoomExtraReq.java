package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.struct.DiscoverNumInfo;

/**
 * Loads the user's unread reminder counts while a room is open. The result is broadcast as
 * 10002046, and the main screen sets the discover tab flag from it.
 */
public class GetRoomExtraReq extends SilentHttpTask<GenericParser<DiscoverNumInfo>> {

    public GetRoomExtraReq() {
        super();
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserTaskUrl();
    }

    @Override
    public GenericParser<DiscoverNumInfo> createResponse() {
        return new GenericParser<DiscoverNumInfo>() {
        };
    }

    @Override
    public int getTaskId() {
        return 10002046;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
