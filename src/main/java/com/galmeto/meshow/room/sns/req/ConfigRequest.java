/*
 * Asynchronous request that takes only a callback: its URL comes from SnsApiUrls.getCategoryUrl
 * with no arguments, and each createResponse call returns a new WeeklyGiftParser, the parser type
 * the callback is declared for.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.WeeklyGiftParser;

public class ConfigRequest extends HttpTask {

	public ConfigRequest(ResultCallback<WeeklyGiftParser> callback) {
		super(callback);
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getCategoryUrl();
	}

	@Override
	public ResponseParser createResponse() {
		return new WeeklyGiftParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}
	
	@Override
	public int getTaskId() {
		return   10002074;
	}

}
