/*
 * Asynchronous request built from SnsApiUrls.getNewsDetailUrl with the given userId and parsed by
 * SimpleParser. Its constructor takes no callback and passes only the Context to the base class.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetUserInfoReq extends ToastHttpTask{
	long userId;
	public GetUserInfoReq(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getNewsDetailUrl(userId);
	}

	@Override
	public ResponseParser createResponse() {
		// A new SimpleParser is created on each call.
		return new SimpleParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public int getTaskId() {
		return 52100104;
	}
}
