/*
 * Queries a room by roomId and hands the reply to a LiveStreamParser built with levelType, whose
 * result the callback receives. roomId shapes the URL while levelType only reaches the parser, so
 * every level uses the same URL.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.LiveStreamParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Asks the room node server for the live stream address of a room. levelType picks the stream
 * quality and goes to LiveStreamParser.
 */
public class GetLiveStreamReq extends HttpTask<LiveStreamParser> {
    private long roomId;
    private int levelType;

    public GetLiveStreamReq(long roomId, int levelType, ResultCallback<LiveStreamParser> callback) {
        super(callback);
        this.roomId = roomId;
        this.levelType = levelType;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRoomQueryUrl(roomId);
    }

    @Override
    public LiveStreamParser createResponse() {
        // A new parser for each call, each carrying the levelType fixed at construction.
        return new LiveStreamParser(levelType);
    }

    @Override
    public int getTaskId() {
        return 60001001;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        // levelType is not compared: two requests for one room at different levels count as equal
        // tasks.
        return roomId == ((GetLiveStreamReq) o).roomId;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (int) (roomId ^ (roomId >>> 32));
    }
}
