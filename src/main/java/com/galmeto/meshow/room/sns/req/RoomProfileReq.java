/*
 * Fetches a page of room profile data through SnsApiUrls.getRoomProfileUrl and parses it with a
 * ProfileParser that is handed to the supplied callback. The room id, type, page index and page
 * size all go into the URL. equals and hashCode are built on top of the parent's versions.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.ProfileParser;

public class RoomProfileReq extends ToastHttpTask {
    private int pageIndex;// 页数
    private int pageSize;// 量
    /**
     * Room id is an int here, while the other requests in this package pass ids as long.
     */
    int roomId;
    int type;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public RoomProfileReq(Context context, ResultCallback<ProfileParser> callback,
                          int roomId, int type, int pageIndex, int pageSize) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.roomId = roomId;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // The argument order is room, type, page index, page size, which differs from the
        // constructor's order.
        return SnsApiUrls.getRoomProfileUrl(roomId, type, pageIndex, pageSize);
    }

    public ProfileParser createParser() {
        return new ProfileParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        // Same task id as GiftListReq and RoomMessageReq.
        return 20010302;
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        RoomProfileReq req = (RoomProfileReq) o1;
        return pageIndex == req.pageIndex && pageSize == req.pageSize && roomId == req.roomId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pageIndex;
        result = 31 * result + pageSize;
        // The hash uses the same three fields that equals compares, keeping equal tasks on equal
        // hashes.
        result = 31 * result + roomId;
        return result;
    }
}
