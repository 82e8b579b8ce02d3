/*
 * Request for one page of data from SnsApiUrls.getYearMonthUrl, parsed by AreaListResponse. page
 * and pageSize come from the constructor and are used only when getUrl builds the URL. isAsync is
 * not overridden here, so the base class behaviour applies.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.AreaListResponse;

public class GetRoomHistoryReq extends ToastHttpTask{
	private int page, pageSize;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public GetRoomHistoryReq(Context context,int page ,int pageSize, ResultCallback<AreaListResponse> callback) {
		super(context, callback);
        this.page = page;
        this.pageSize = pageSize;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getYearMonthUrl(page, pageSize);
	}

	public AreaListResponse createParser() {
		return new AreaListResponse();
	}

	@Override
	public int getTaskId() {
		return 10002036;
	}
}
