/*
 * Runs a paged keyword search as an asynchronous task, with a context and callback passed up to
 * the base task. The keyword, page index and page size are fixed at construction; getUrl passes
 * them to SnsApiUrls.getSearchUrl, and createResponse makes a new RoomListParser each time.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class KeywordSearchRequest extends HttpTask {

	private String keyword;
	private int pageSize;
	private int pageIndex;

	/**
	 * pageIndex comes before pageSize here and in the URL call, so swapped arguments would fetch
	 * the wrong page.
	 */
	public KeywordSearchRequest(Context context, ResultCallback<RoomListParser> callback, String keyword, int pageIndex,
                                int pageSize) {
		super(context, callback);
		this.keyword=keyword;
		this.pageSize=pageSize;
		this.pageIndex=pageIndex;

	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getSearchUrl(keyword, pageIndex, pageSize);
	}

	@Override
	public ResponseParser createResponse() {
		return new RoomListParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public int getTaskId() {
		return   10002008;
	}
}
