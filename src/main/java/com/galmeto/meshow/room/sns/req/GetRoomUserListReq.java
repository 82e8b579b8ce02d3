/*
 * Request for one page of a list selected by userId and type, sent to SnsApiUrls.getAreaListUrl
 * and parsed by RoomListParser. All four parameters are final and set once in the constructor, so
 * a task's URL, equality and hash stay fixed for its lifetime. isAsync is not overridden, so the
 * base default applies.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetRoomUserListReq extends HttpTask {
	private final int userId ;
	private final int pageIndex ;
	private final int pageSize ;
	private final int type ;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	/**
	 * The parameter order is userId, type, pageIndex, pageSize, which also matches the URL call.
	 */
	public GetRoomUserListReq(int userId,int type,int pageIndex,int pageSize, ResultCallback<RoomListParser> callback) {
		super(callback);
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.type = type;
	}

	/**
	 * Equality uses userId, type, pageIndex and pageSize plus super.equals. hashCode below uses the same
	 * four fields, so the two must change together.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		GetRoomUserListReq that = (GetRoomUserListReq) o;

		if (userId != that.userId) return false;
		if (type != that.type) return false;
		if (pageIndex != that.pageIndex) return false;
		return pageSize == that.pageSize;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// E.g. a base hash of 0 with userId 1, type 2, pageIndex 3 and pageSize 4 gives
		// ((1*31+2)*31+3)*31+4 = 31810.
		result = 31 * result + userId;
		result = 31 * result + type;
		result = 31 * result + pageIndex;
		result = 31 * result + pageSize;
		return result;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getAreaListUrl(userId,type,pageIndex,pageSize);
	}

	public RoomListParser createParser() {
		return new RoomListParser();
	}

	@Override
	public int getTaskId() {
		return 10002037;
	}
}
