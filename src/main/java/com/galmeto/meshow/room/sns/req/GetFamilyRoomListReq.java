/*
 * Keeps familyId, start and count from the constructor and passes them unchanged to the family
 * members URL; each reply is read by a fresh RoomListParser and reports under task id 10008004,
 * and the Context goes to the HttpTask base.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Loads one page of a family's rooms: count rooms from start.
 */
public class GetFamilyRoomListReq extends HttpTask<RoomListParser> {
    private int familyId;
    private int start;
    private int count;

    public GetFamilyRoomListReq(Context context, int familyId, int start, int count, ResultCallback<RoomListParser> callback) {
        super(context, callback);
        this.familyId = familyId;
        this.start = start;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // Paging takes a new request: after start 0 with count 20, the next page is start 20 with
        // count 20.
        return SnsApiUrls.getFamilyMembersUrl(familyId, start, count);
    }

    @Override
    public RoomListParser createResponse() {
        return new RoomListParser();
    }

    @Override
    public int getTaskId() {
        return 10008004;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
