/*
 * Requests the address from the argument-free SnsApiUrls.getMyInfoUrl with only a callback,
 * reading each response with a new CouponInfoParser. It does not override isAsync, so it keeps
 * whatever the base task returns.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.CouponInfoParser;

public class SimpleRequest extends HttpTask {

	public SimpleRequest(ResultCallback<CouponInfoParser> callback) {
		super(callback);
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getMyInfoUrl();
	}

	@Override
	public ResponseParser createResponse() {
		return new CouponInfoParser();
	}

	@Override
	public int getTaskId() {
		return  10005072;
	}
}
