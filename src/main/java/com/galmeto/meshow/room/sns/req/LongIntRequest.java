/*
 * Asynchronous request built from a room id and an int type, with only a callback and no context:
 * getUrl hands both to SnsApiUrls.getUserStateUrl, and createResponse delegates to createParser so
 * every response gets a new SimpleParser.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class LongIntRequest extends ToastHttpTask{
	
	private long roomId;
	private int type;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public LongIntRequest(ResultCallback<SimpleParser> callback, long roomId, int type) {
		super(callback);
		this.roomId = roomId;
		this.type = type;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getUserStateUrl(roomId, type);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}

	@Override
	public int getTaskId() {
		return   10006066;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

}
