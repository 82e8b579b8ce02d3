/*
 * Asynchronous request built from two strings, keyword and tag, with each response read by a new
 * SimpleParser. getUrl passes them to SnsApiUrls.getPhoneBindUrl with tag first, the reverse of
 * the constructor order. equals extends the base task's with both strings.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class StringPairRequest extends ToastHttpTask {
	
	private String keyword;
	private String tag;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public StringPairRequest(Context context, ResultCallback<SimpleParser> callback, String keyword, String tag) {
		super(context, callback);
		this.keyword = keyword;
		this.tag = tag;
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getPhoneBindUrl(tag, keyword);
	}

	@Override
	public int getTaskId() {
		return   40000024;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public boolean equals(Object o1) {
		if (this == o1) return true;
		if (o1 == null || getClass() != o1.getClass()) return false;
		if (!super.equals(o1)) return false;

		StringPairRequest that = (StringPairRequest) o1;
		// A null keyword matches only another null keyword; otherwise the two keywords are
		// compared with equals.
		return (keyword == null ? that.keyword == null : keyword.equals(that.keyword)) &&
				tag.equals(that.tag);
	}

}
