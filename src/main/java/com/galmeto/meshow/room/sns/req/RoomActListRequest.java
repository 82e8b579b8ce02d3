/*
 * Fetches a user's room rank via getRoomRankUrl and parses it with RoomActListParser. It extends
 * HttpTask, not ToastHttpTask. equals and hashCode extend the base comparison with userId.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.RoomActListParser;

public class RoomActListRequest extends HttpTask {
    long userId;

    public RoomActListRequest(Context context, long userId,
            ResultCallback<RoomActListParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
    }

    @Override
    public ResponseParser createResponse() {
        // A new parser is created for each response.
        return new RoomActListParser();
    }



    @Override
    public String getUrl() {
        return SnsApiUrls.getRoomRankUrl(userId);
    }

    @Override
    public int getTaskId() {
        return 51001013;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RoomActListRequest that = (RoomActListRequest) o;

        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the same as
        // Long.hashCode. For example, 0x1_00000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }
}
