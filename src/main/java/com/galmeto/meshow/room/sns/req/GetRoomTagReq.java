/*
 * Asynchronous request that passes the roomTag string to SnsApiUrls.getUseTicketUrl and parses the
 * reply with a GiftParser created directly in createResponse. equals and hashCode add roomTag,
 * with null handling, on top of the base class's comparison.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.GiftParser;

public class GetRoomTagReq extends ToastHttpTask {
	private String roomTag;
	public GetRoomTagReq(Context context, String roomTag, ResultCallback<GiftParser> callback) {
		super(context, callback);
		this.roomTag = roomTag;
	}

	@Override
	public boolean isAsync() {
		return true;
	}
	@Override
	public String getUrl() {
		return SnsApiUrls.getUseTicketUrl(roomTag);
	}

	@Override
	public ResponseParser createResponse() {
		return new GiftParser();
	}

	@Override
	public int getTaskId() {
		return 10006060;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		GetRoomTagReq that = (GetRoomTagReq) o;

		// A null roomTag equals only another null roomTag; otherwise String.equals decides.
		return roomTag != null ? roomTag.equals(that.roomTag) : that.roomTag == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// A null tag contributes 0, which keeps this consistent with the null case in equals.
		result = 31 * result + (roomTag != null ? roomTag.hashCode() : 0);
		return result;
	}
}
