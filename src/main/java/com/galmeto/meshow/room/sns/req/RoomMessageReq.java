/*
 * Requests one page of the nearby list from SnsApiUrls.getNearbyUrl using a keyword, source
 * filter, page index and page size, and parses it with a NearByParser. The constructor only needs
 * a callback, with no Context passed to the parent. The page size is given to the parser as well
 * as the URL, so both sides agree on how many items a page holds.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.NearByParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.SourceInfo;

public class RoomMessageReq extends HttpTask {
    /**
     * Package-private, unlike the other fields, so other classes in this package can read or
     * change it before the URL is built.
     */
    String keyword;

    private SourceInfo.SourceType filter;
    private int pageIndex;// 页数
    private int pageSize;// 量

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public RoomMessageReq(ResultCallback<NearByParser> q,
                          String keyword, SourceInfo.SourceType filter, int pageIndex, int pageSize) {
        super(q);
        this.filter = filter;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public String getUrl() {
        // The keyword is passed to the URL builder as it is, with no escaping or null handling
        // here.
        return SnsApiUrls.getNearbyUrl(keyword, pageIndex, pageSize, filter);
    }

    public NearByParser createParser() {
        // The parser receives pageSize, presumably to compare against the number of items
        // returned.
        return new NearByParser(pageSize);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        // Same task id as GiftListReq and RoomProfileReq in this package.
        return 20010302;
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        RoomMessageReq req = (RoomMessageReq) o1;
        return pageIndex == req.pageIndex && pageSize == req.pageSize && filter == req.filter;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pageIndex;
        result = 31 * result + pageSize;
        // A null filter hashes to 0; the fields mixed in are the same ones equals compares.
        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        return result;
    }
}
