/*
 * Asynchronous request keyed by an int level: getUrl passes the level to SnsApiUrls.getMsgTypeUrl,
 * and each response is read by a new LastReadTimeParser, the type the callback expects.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;

public class LevelRequest extends ToastHttpTask {

	/**
	 * Fixed by the constructor; nothing in this class changes it afterwards.
	 */
	private int level;

	public LevelRequest(Context context, int level, ResultCallback<LastReadTimeParser> callback) {
		super(context, callback);
		this.level = level;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getMsgTypeUrl(level);
	}

	@Override
	public boolean isAsync() {
		return true;
	}
	
	@Override
	public ResponseParser createResponse() {
		return new LastReadTimeParser();
	}
	@Override
	public int getTaskId() {
		return  50006103;
	}
}
