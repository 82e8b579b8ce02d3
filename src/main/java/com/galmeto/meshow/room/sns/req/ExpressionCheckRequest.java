/*
 * Asks the server a yes-or-no question through an asynchronous task: the URL comes from
 * SnsApiUrls.getCustomListUrl, and the reply is read by a single-value parser typed Boolean.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class ExpressionCheckRequest extends ToastHttpTask {

	public ExpressionCheckRequest(Context context, ResultCallback<SingleObjectParser<Boolean>> callback) {
		super(context, callback);
	}
	
	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public SingleObjectParser<Boolean> createParser() {
		return new SingleObjectParser<Boolean>() {
			@Override
			public String getDataKey() {
				return "hasExpression";
			}
		};
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getCustomListUrl();
	}

	@Override
	public int getTaskId() {
		return   50002015;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

}
