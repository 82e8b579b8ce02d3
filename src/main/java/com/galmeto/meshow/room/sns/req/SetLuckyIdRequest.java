/*
 * Queries a lucky record for a room and type. The constructor takes only a Context and no
 * ResultCallback, so no caller callback receives the result. equals and hashCode extend the base
 * comparison with roomId and type.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class SetLuckyIdRequest extends ToastHttpTask {
    private long roomId;
    private int type;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    /**
     * roomId and type are read only in getUrl, equals and hashCode.
     */
    public SetLuckyIdRequest(Context mContext, long roomId, int type) {
        super(mContext);
        this.roomId = roomId;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        SetLuckyIdRequest that = (SetLuckyIdRequest) o;

        return roomId == that.roomId && type == that.type;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + type;
        // type is mixed in before roomId, and the long roomId is folded by XOR-ing its halves.
        // Equal pairs still hash alike, which keeps this consistent with equals.
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        return result;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getLuckyRecordUrl(roomId, type);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10005046;
    }
}
