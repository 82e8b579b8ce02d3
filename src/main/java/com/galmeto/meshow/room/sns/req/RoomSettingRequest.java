/*
 * Asynchronous recommend-list request built from a kind, page, boolean, id and size, with no
 * context. The constructor stores these under different names, and getUrl passes them to
 * SnsApiUrls.getRecommendListByTypeUrl in an order unlike the constructor's.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class RoomSettingRequest extends ToastHttpTask {

    private int size;
    private int count;
    private boolean flag;
    private int page;
    private int kind;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public RoomSettingRequest(ResultCallback<RoomListParser> callback,
                              int kind, int page, boolean filterHidden, int excludeId,
                              int size) {
        super(callback);
        this.kind = kind;
        this.size = size;
        // count holds the excludeId argument and flag holds filterHidden; getUrl sends kind, page,
        // count, size, flag in that order.
        this.count = excludeId;
        this.flag = filterHidden;
        this.page = page;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getRecommendListByTypeUrl(kind, page, count, size, flag);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return   51070105;
    }
}
