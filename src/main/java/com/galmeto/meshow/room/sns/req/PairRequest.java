/*
 * Asynchronous room-list request from a start position and a count, with or without a context;
 * getUrl passes both to SnsApiUrls.getRoomListUrl and each response is read by a new
 * RecommendRoomParser.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.RecommendRoomParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class PairRequest extends HttpTask {

	/**
	 * Both are fixed by the constructors; for example start 20 and count 10 produce
	 * getRoomListUrl(20, 10) on every call to getUrl.
	 */
	private int start;
	private int count;
	public PairRequest(Context context, ResultCallback<RecommendRoomParser> callback, int start, int count) {
		super(context, callback);
		this.start = start;
		this.count = count;
	}

	public PairRequest(ResultCallback<RecommendRoomParser> callback, int start, int count) {
		super(callback);
		this.start = start;
		this.count = count;
	}
	
	@Override
	public String getUrl() {
		return SnsApiUrls.getRoomListUrl(start, count);
	}

	@Override
	public ResponseParser createResponse() {
		return new RecommendRoomParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}
	
	@Override
	public int getTaskId() {
		return   55000001;
	}

}
