/*
 * Fetches category tags for one category number as an asynchronous task; the number given at
 * construction is fixed and goes into the URL each time getUrl runs, and every createResponse call
 * yields a new CataListParser.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.CataListParser;

public class CategoryRequest extends HttpTask {
	
	/**
	 * Set once in the constructor; getUrl passes it to SnsApiUrls.getCategoryTagUrl.
	 */
	private int category;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public CategoryRequest(ResultCallback<CataListParser> callback, int category) {
		super(callback);
		this.category = category;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getCategoryTagUrl(category);
	}

	/**
	 * Only creates a fresh CataListParser.
	 */
	public CataListParser createParser() {
		return new CataListParser();
	}

	@Override
	public int getTaskId() {
		return  20010303;
	}

	@Override
	public boolean isAsync() {
		return true;
	}
}
