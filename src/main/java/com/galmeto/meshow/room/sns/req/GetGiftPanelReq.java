/*
 * Asynchronous request for one page of a typed room list, parsed by RoomListParser. The
 * constructor arguments type, filter, page and pageSize are stored, and getUrl combines them
 * through SnsApiUrls.getTypedRoomListUrl.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.SourceInfo.SourceType;

public class GetGiftPanelReq extends ToastHttpTask {

	private int type;
	private SourceType filter;
	private int page, pageSize;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public GetGiftPanelReq(Context context, ResultCallback<RoomListParser> callback, int type, SourceType filter, int page, int pageSize) {
		super(context, callback);
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
		this.filter = filter;
	}

	/**
	 * Same as the other constructor, but calls the base constructor that takes no Context.
	 */
	public GetGiftPanelReq(ResultCallback<RoomListParser> callback, int type, SourceType filter, int page, int pageSize) {
		super(callback);
		this.type = type;
		this.page = page;
		this.pageSize = pageSize;
		this.filter = filter;
	}

	@Override
	public String getUrl() {
		// The argument order here differs from the constructor: type, page, pageSize, then filter.
		return SnsApiUrls.getTypedRoomListUrl(type,page,pageSize,filter);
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
		return 55000003;
	}
}
