/*
 * Fetches a paged list by kind asynchronously: kind, page and size go to
 * SnsApiUrls.getTypedListUrl, and each response gets a new WeekGiftRankingParser. equals and
 * hashCode add only kind to the base task's, so requests for different pages or sizes of one kind
 * compare equal when the base task does.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.WeekGiftRankingParser;

public class TripleIntRequest extends ToastHttpTask {

	private int kind;
	private int page;
	private int size;

	public TripleIntRequest(Context context, int kind, int page, int size,
							 ResultCallback<WeekGiftRankingParser> callback) {
		super(context, callback);
		
		this.kind = kind;
		this.page = page;
		this.size = size;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getTypedListUrl(kind, page, size);
	}

	@Override
	public ResponseParser createResponse() {
		return new WeekGiftRankingParser();
	}

	@Override
	public int getTaskId() {
		return   10002073;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		TripleIntRequest that = (TripleIntRequest) o;
		return kind == that.kind;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With a base hash of 5 and kind 2: 31 * 5 + 2 = 157; page and size never enter it.
		result = 31 * result + kind;
		return result;
	}
}
