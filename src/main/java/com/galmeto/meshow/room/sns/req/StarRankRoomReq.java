/*
 * Requests one page of a catalogue's room list. The catalogue id, start offset, page size and
 * forceVersion1 flag given to the constructor pass unchanged into the category-room URL, and a new
 * RoomListParser reads each reply. The fields are set once and never changed, so one instance
 * always asks for the same page.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.SourceInfo;

/**
 * Loads rooms of one catalogue for the star rank row: count rooms from start. forceVersion1 takes
 * the cached copy.
 */
public class StarRankRoomReq extends HttpTask<RoomListParser> {
    private int cataId;
    private int start;
    private int count;
    private boolean forceVersion1;

    public StarRankRoomReq(Context context, int cataId, int start, int count, boolean forceVersion1, ResultCallback<RoomListParser> callback) {
        super(context, callback);
        this.cataId = cataId;
        this.start = start;
        this.count = count;
        this.forceVersion1 = forceVersion1;
    }

    @Override
    public String getUrl() {
        // The source type is fixed to API here rather than taken from the caller.
        return SnsApiUrls.getCategoryRoomUrl(cataId, start, count, SourceInfo.SourceType.API, forceVersion1);
    }

    @Override
    public RoomListParser createResponse() {
        return new RoomListParser();
    }

    @Override
    public int getTaskId() {
        return 20010302;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
