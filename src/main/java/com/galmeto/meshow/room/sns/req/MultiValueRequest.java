/*
 * Asynchronous room-feed request built from four ints and a boolean, all passed positionally to
 * SnsApiUrls.getRoomFeedUrl in constructor order. Of the two constructors, the shorter one leaves
 * enabled unset, so it keeps Java's default false. Each createResponse call gets a new
 * RoomListParser through createParser.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class MultiValueRequest extends ToastHttpTask {

	private int firstValue;
	private int secondValue;
	private int thirdValue;
	private int fourthValue;
	private boolean enabled;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public MultiValueRequest(Context context, ResultCallback<RoomListParser> callback,
                             int firstValue, int secondValue, int thirdValue, int fourthValue, boolean enabled) {
		super(context, callback);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
		this.enabled = enabled;
	}

	public MultiValueRequest(Context context, ResultCallback<RoomListParser> callback,
							 int firstValue, int secondValue, int thirdValue, int fourthValue) {
		// enabled is not assigned here, so getUrl sends false for it; for example values 1, 2, 3,
		// 4 give getRoomFeedUrl(1, 2, 3, 4, false).
		super(context, callback);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
	}

	@Override
	public String getUrl() {
		// Argument order must match the constructor's: firstValue through fourthValue, then
		// enabled.
		return SnsApiUrls.getRoomFeedUrl(firstValue, secondValue, thirdValue, fourthValue, enabled);
	}

	/**
	 * Returns a fresh empty parser on each call.
	 */
	public RoomListParser createParser() {
		return new RoomListParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public int getTaskId() {
		return   55000002;
	}
}
