/*
 * Fetches the socket address for a room by user id and parses it with RoomSocketParser. getUrl can
 * swap the host for an IP using the stored Context, and the task runs synchronously with priority.
 * Equality and hashing add the user id to the base task's values.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

public class SocketLongReq extends ToastHttpTask {

    private long userId;
    /**
     * Kept because getUrl needs a Context for replaceHostWithIp; it holds whatever Context the
     * caller passed in.
     */
    private android.content.Context context = null;
    public SocketLongReq(Context context, long userId, ResultCallback<RoomSocketParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.context = context;
    }

    @Override
    public String getUrl() {
        String url =  HttpRequestUrls.buildRoomUrl(userId);
        // When useDirectIp is set, the built URL goes through replaceHostWithIp before logging, so
        // the log shows the URL that is actually returned.
        if( RuntimeConfig.useDirectIp ) {
            url = CommonUtil.replaceHostWithIp(url, context);
        }
        Logger.debug("devlog", "request socket url" + url );
        return url;
    }

    public RoomSocketParser createParser() {
        return new RoomSocketParser();
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean isPriority() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 123;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Same 64-bit fold as Long.hashCode; for example, userId -1 gives 0 because its two halves
        // cancel out.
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
        SocketLongReq other = (SocketLongReq) obj;
        if (userId != other.userId)
            return false;
        return true;
    }
}
