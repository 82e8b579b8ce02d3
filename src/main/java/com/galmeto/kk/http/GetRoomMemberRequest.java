/*
 * Requests a window of list entries given by startIndex and count, with the URL from
 * SnsApiUrls.getGuardListUrl, and parses the reply with a RoomListParser. It also overrides equals
 * and hashCode so two requests compare by class, base state and both window values.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetRoomMemberRequest extends ToastHttpTask {
    private int startIndex;
    private int count;

    @Override
    public ResponseParser createResponse() {
        return createRoomMemberResponse();
    }

    public GetRoomMemberRequest(Context context, ResultCallback<RoomListParser> callback, int startIndex, int count) {
        super(context, callback);
        this.startIndex = startIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getGuardListUrl(startIndex, count);
    }

    public RoomListParser createRoomMemberResponse() {
        return new RoomListParser();
    }

    @Override
    public int getTaskId() {
        return 20031010;
    }


    @Override
    public boolean isAsync() {
        return true;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The same runtime class is required, so a subclass instance never equals this one;
        // super.equals brings in whatever the base task compares.
        if (o != null && getClass() == o.getClass() && super.equals(o)) {
            final GetRoomMemberRequest that = (GetRoomMemberRequest) o;

            return startIndex == that.startIndex && count == that.count;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();

        // With base hash h, startIndex 20 and count 10 the result is (31*h+20)*31+10 = 961*h+630,
        // wrapping silently on int overflow.
        hash = 31 * hash + startIndex;
        hash = 31 * hash + count;
        return hash;
    }
}
