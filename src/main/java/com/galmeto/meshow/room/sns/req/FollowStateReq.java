/*
 * Fetches the URL that SnsApiUrls.getUserSlotUrl builds from a room id and a type, and parses it
 * into a RoomListParser delivered to the callback. Both fields are final and set once in the
 * constructor. equals and hashCode use exactly those two fields plus the parent's result, so tasks
 * for the same room and type compare and hash alike.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class FollowStateReq extends ToastHttpTask {

    private final long roomId;

    private final int type;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public FollowStateReq(Context context, long roomId, int type, ResultCallback<RoomListParser> q) {
        super(context, q);
        this.roomId = roomId;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // Both constructor values go into the URL, which is why both also take part in equality
        // below.
        return SnsApiUrls.getUserSlotUrl(roomId, type);
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        FollowStateReq req = (FollowStateReq) o1;
        // Both fields must match; the same roomId with a different type is a different request.
        return roomId == req.roomId && type == req.type;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + type;
        return result;
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getTaskId() {
        return 10003013;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
