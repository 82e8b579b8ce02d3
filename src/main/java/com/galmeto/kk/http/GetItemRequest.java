/*
 * Sends a request built from an int itemId via SnsApiUrls.getFansListUrl and parses the reply with
 * a RoomListParser.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetItemRequest extends ToastHttpTask {

    private int itemId;

    @Override
    public ResponseParser createResponse() {
        return createItemParser();
    }

    /**
     * No callback is passed to the base task here, unlike the three-argument constructor.
     */
    public GetItemRequest(Context context, int itemId) {
        super(context);
        this.itemId = itemId;
    }

    public GetItemRequest(Context context, int itemId,ResultCallback<RoomListParser> callback) {
        super(context, callback);
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getFansListUrl(itemId);
    }

    /**
     * A plain RoomListParser with no subclass; createResponse calls this, so every call yields a
     * new instance.
     */
    public RoomListParser createItemParser() {
        return new RoomListParser();
    }


    @Override
    public int getTaskId() {
        // Fixed id; each request class in this package returns a different value.
        return 10003003;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
