/*
 * Asynchronous request for a page from SnsApiUrls.getGameDetailUrl, parsed by RoomInfoParser. It
 * stores categoryId and pageIndex, but only pageIndex goes into the URL, while equals and hashCode
 * use categoryId and not pageIndex.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.RoomInfoParser;

public class GetRoomRankReq extends ToastHttpTask {
	private Context context; 
	private int categoryId;
	/**
	 * Stays 0 when the constructor without a page index is used.
	 */
	private int pageIndex = 0;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public GetRoomRankReq(Context context,int categoryId ,int pageIndex, ResultCallback<RoomInfoParser> callback) {
		super(context,callback);
		this.context = context;
		this.categoryId = categoryId;
		this.pageIndex = pageIndex;
	}

	public GetRoomRankReq(Context context, int categoryId,ResultCallback<RoomInfoParser> callback) {
		super(context,callback);
		this.context = context;
		this.categoryId = categoryId;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getGameDetailUrl(pageIndex);
	}

	public RoomInfoParser createParser() {
		return new RoomInfoParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public int getTaskId() {
		return 51070305;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		GetRoomRankReq that = (GetRoomRankReq) o;

		// pageIndex is not compared, so requests that differ only in page are equal when the base
		// equals agrees.
		return categoryId == that.categoryId;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// E.g. a base hash of 2 and categoryId 3 give 65.
		result = 31 * result + categoryId;
		return result;
	}
}
