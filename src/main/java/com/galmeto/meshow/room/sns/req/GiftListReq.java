/*
 * Requests one page of a room category list through SnsApiUrls.getCategoryRoomUrl and parses it
 * with a RoomListParser. The two constructors store the same four values and differ only in
 * whether a Context is passed to the parent. Type, filter, page index and page size all feed both
 * the URL and equality, so tasks for different pages or filters stay distinct.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.SourceInfo;

public class GiftListReq extends ToastHttpTask {
    private int type;
    private SourceInfo.SourceType filter;
    /**
     * Page number sent to the server; its base (0 or 1) is decided by getCategoryRoomUrl, not
     * here.
     */
    private int pageIndex;// 页数
    /**
     * Number of entries requested per page.
     */
    private int pageSize;// 量

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public GiftListReq(ResultCallback<RoomListParser> q,
                       int type, SourceInfo.SourceType filter, int pageIndex, int pageSize) {
        // Variant with no Context; the parent receives only the callback.
        super(q);
        this.type = type;
        this.filter = filter;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public GiftListReq(Context context, ResultCallback<RoomListParser> q,
                       int type, SourceInfo.SourceType filter, int pageIndex, int pageSize) {
        super(context, q);
        this.type = type;
        this.filter = filter;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        // The trailing true is a fixed argument to getCategoryRoomUrl that no caller of this class
        // can change.
        return SnsApiUrls.getCategoryRoomUrl(type, pageIndex, pageSize, filter, true);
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
        return 20010302;
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        GiftListReq req = (GiftListReq) o1;
        // filter is an enum value, so == compares identity, which is correct for enum constants
        // and also treats two null filters as equal.
        return pageIndex == req.pageIndex && pageSize == req.pageSize && type == req.type && filter == req.filter;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pageIndex;
        result = 31 * result + pageSize;
        result = 31 * result + type;
        // A null filter contributes 0, matching equals, where two null filters are equal.
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        return result;
    }
}
