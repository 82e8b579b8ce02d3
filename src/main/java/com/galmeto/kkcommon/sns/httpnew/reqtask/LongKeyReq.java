/*
 * Fetches the room detail URL for a user id and parses it with RedPacketRecordsParser, running
 * asynchronously. Equality and hashing add the user id to the base task's values, so tasks for the
 * same id compare equal when the base values also agree.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.ErrorCode;
import com.galmeto.kkcommon.sns.parser.RedPacketRecordsParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;

public class LongKeyReq extends HttpTask {
    private long userId;
    /**
     * The id arrives boxed and is unboxed into the primitive field, so passing null throws
     * NullPointerException here.
     */
    public LongKeyReq(Context appContext, Long userId, ResultCallback<RedPacketRecordsParser> resultCallback) {
        super(appContext, resultCallback);
        this.userId = userId;
    }



    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRoomDetailUrl(userId);
    }

    public RedPacketRecordsParser createParser(){
        return new RedPacketRecordsParser();
    }

    @Override
    public ResponseParser createResponse(){
        return createParser();
    }




    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return ErrorCode.errorCodeB;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // XORs the high and low 32 bits, matching Long.hashCode; an id of 2^32 + 5 gives 1 ^ 5 = 4
        // after the cast to int.
        result = prime * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        LongKeyReq other = (LongKeyReq) obj;
        if (userId != other.userId)
            return false;
        return true;
    }



}
