/*
 * Asynchronous request for one user's list, optionally from a time offset: getUrl passes userId
 * and offset to SnsApiUrls.getActorRelationUrl, and each response gets a new RepresentListResponse
 * parser.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.RepresentListResponse;

public class UserInfoRequest extends ToastHttpTask{
	/**
	 * Starts at -1; only the four-argument constructor replaces it with time, so the
	 * three-argument one sends -1.
	 */
	long offset = -1;
	long userId;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public UserInfoRequest(Context context, long userId, long time, ResultCallback<RepresentListResponse> callback) {
		super(context, callback);
		this.offset = time;
		this.userId = userId;
	}
	
	public UserInfoRequest(Context context, long userId, ResultCallback<RepresentListResponse> callback) {
		super(context, callback);
		this.userId = userId;
	}



	@Override
	public String getUrl() {
		return SnsApiUrls.getActorRelationUrl(userId, offset);
	}

	public RepresentListResponse createParser() {
		return new RepresentListResponse();
	}

	@Override
	public int getTaskId() {
		return  51020101;
	}

	@Override
	public boolean isAsync() {
		return true;
	}
	
	@Override
	public long[] getSuccessCodes() {
		// Returns a new array each call, listing 0 and 10000000 as this task's codes in place of
		// the base task's.
		return new long[] {0, 10000000};
	}


}
