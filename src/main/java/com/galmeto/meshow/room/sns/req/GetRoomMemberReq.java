/*
 * Request for a list keyed by roomId and a user type, parsed by RoomListParser. The URL passes the
 * task's own id along with both values to SnsApiUrls.getPagedListUrl.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetRoomMemberReq extends HttpTask {
	private long roomId ;
	private int userType;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public GetRoomMemberReq(long roomId, int type, ResultCallback<RoomListParser> callback) {
		super(callback);
		this.roomId = roomId;
		this.userType = type;
	}

	@Override
	public String getUrl() {
		// getTaskId is called here, so changing its value also changes the URL.
		return SnsApiUrls.getPagedListUrl(getTaskId(),roomId,userType);
	}

	public RoomListParser createParser() {
		return new RoomListParser();
	}

	@Override
	public int getTaskId() {
		return 10003003;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		GetRoomMemberReq that = (GetRoomMemberReq) o;

		return roomId == that.roomId && userType == that.userType;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The long roomId is folded into an int by XOR of its high and low halves, as
		// Long.hashCode does; e.g. roomId 5 gives 5.
		result = 31 * result + (int) (roomId ^ (roomId >>> 32));
		result = 31 * result + userType;
		return result;
	}
}
