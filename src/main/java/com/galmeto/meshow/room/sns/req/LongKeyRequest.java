/*
 * Fetches room stats for one user id asynchronously, building its URL with HttpRequestUrls rather
 * than SnsApiUrls and parsing with a new HotRoomInfoParser. equals and hashCode extend the base
 * task's with userId, so such requests count as equal only when their user ids also match.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.httpparser.HotRoomInfoParser;

public class LongKeyRequest extends HttpTask {

	private long userId;
	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public LongKeyRequest(Context context, ResultCallback<HotRoomInfoParser> callback, long userId) {
		super(context, callback);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return HttpRequestUrls.buildRoomStatUrl(userId);
	}

	public HotRoomInfoParser createParser() {
		return new HotRoomInfoParser();
	}


	@Override
	public int getTaskId() {
		return   51070103;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		LongKeyRequest that = (LongKeyRequest) o;
		return userId == that.userId;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the 64-bit id into 32 bits by XORing its halves: userId 0x100000002 gives
		// 0x100000002 ^ 0x1 = 0x100000003, and the int cast keeps 3.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}
}
