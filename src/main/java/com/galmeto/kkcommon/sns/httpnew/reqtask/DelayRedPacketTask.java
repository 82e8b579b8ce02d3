/*
 * Requests a room's data by roomId and parses the reply with DelayRedPacketParser for the
 * callback, passing the Context on to HttpTask. equals and hashCode add roomId to the base
 * class's, so tasks for the same room compare equal and tasks for different rooms do not.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.DelayRedPacketParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the delayed red packets waiting in a room.
 */
public class DelayRedPacketTask extends HttpTask<DelayRedPacketParser> {
    private long roomId;

    public DelayRedPacketTask(Context context, long roomId, ResultCallback<DelayRedPacketParser> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRoomLevelUrl(roomId);
    }

    @Override
    public DelayRedPacketParser createResponse() {
        return new DelayRedPacketParser();
    }

    @Override
    public int getTaskId() {
        return 51011303;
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
        return roomId == ((DelayRedPacketTask) o).roomId;
    }

    @Override
    public int hashCode() {
        // The long roomId folds to an int by XOR of its high and low halves: roomId 4294967301
        // (2^32 + 5) gives 4 after the cast, added to 31 times the base hash.
        return 31 * super.hashCode() + (int) (roomId ^ (roomId >>> 32));
    }
}
