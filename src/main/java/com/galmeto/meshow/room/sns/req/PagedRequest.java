/*
 * Asynchronous gift-list request from two ints and a boolean, sent to
 * SnsApiUrls.getUserGiftListUrl in that order, with a new RoomListParser for each response. The
 * constructor parameter isExpression is stored as enabled.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class PagedRequest extends ToastHttpTask{

	private int firstValue;
	private int secondValue;
	private boolean enabled;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public PagedRequest(Context context, ResultCallback<RoomListParser> callback, 
							int first, int second, boolean isExpression) {
		super(context, callback);

		this.firstValue = first;
		this.secondValue = second;
		this.enabled = isExpression;
	}

	/**
	 * Builds without a context and leaves enabled at its default false, so the URL is built as if
	 * isExpression were false.
	 */
	public PagedRequest(ResultCallback<RoomListParser> callback,
                               int first, int second) {
		super(callback);
		this.firstValue = first;
		this.secondValue = second;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getUserGiftListUrl(firstValue, secondValue, enabled);
	}

	/**
	 * Only creates a new parser.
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
		return   51070104;
	}
}
