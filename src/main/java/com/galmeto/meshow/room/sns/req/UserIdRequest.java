/*
 * Asynchronous request keyed by a user id, with only a callback: getUrl passes the id to
 * SnsApiUrls.getRoomDetailUrl and each response is read by a new MedalListParser, the type the
 * callback is declared for.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;

public class UserIdRequest extends HttpTask {

	private long userId;

	public UserIdRequest(ResultCallback<MedalListParser> callback, long userId) {
		super(callback);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getRoomDetailUrl(userId);
	}

	@Override
	public ResponseParser createResponse() {
		return new MedalListParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public int getTaskId() {
		return 10005066;
	}

}
