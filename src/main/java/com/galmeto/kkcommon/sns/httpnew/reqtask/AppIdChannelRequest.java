package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the voice SDK app id and channel id for a room; the room id and source are signed into the
 * request.
 */
public class AppIdChannelRequest extends HttpTask<ChannelIdParser> {
    private long roomId;
    private int roomSource;

    public AppIdChannelRequest(Context context, long roomId, int roomSource, ResultCallback<ChannelIdParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.roomSource = roomSource;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRoomSignUrl(roomId, roomSource);
    }

    @Override
    public ChannelIdParser createResponse() {
        return new ChannelIdParser();
    }

    @Override
    public int getTaskId() {
        return 50001109;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
