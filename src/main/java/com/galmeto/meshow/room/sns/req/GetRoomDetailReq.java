/*
 * Asynchronous request keyed by roomId, built from SnsApiUrls.getPagedFriendsUrl and parsed by
 * RoomListParser. equals and hashCode add roomId on top of the base class's equality, so two tasks
 * for the same room are equal only when the base comparison also agrees.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetRoomDetailReq extends ToastHttpTask {
    private int roomId ;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public GetRoomDetailReq(int roomId, ResultCallback<RoomListParser> callback) {
        super(callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getPagedFriendsUrl(roomId);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getTaskId() {
        return 10003012;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class's equals is checked first; roomId only narrows a match.
        if (!super.equals(o)) return false;

        GetRoomDetailReq that = (GetRoomDetailReq) o;

        return roomId == that.roomId;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier combination; e.g. a base hash of 5 and roomId 12 give 167.
        result = 31 * result + roomId;
        return result;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
