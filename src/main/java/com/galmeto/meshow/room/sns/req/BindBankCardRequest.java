/*
 * Describes one asynchronous request for bound bank card data: getUrl supplies the address from
 * SnsApiUrls, and createResponse hands back a new parser typed for UserBindBankCardInfo, matching
 * the callback given at construction.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public class BindBankCardRequest extends ToastHttpTask {
	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public BindBankCardRequest(Context context, ResultCallback<GenericParser<UserBindBankCardInfo>> callback) {
		super(context, callback);
	}

	public BindBankCardRequest(ResultCallback<GenericParser<UserBindBankCardInfo>> callback) {
		super(callback);
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getBindBankCardInfoUrl();
	}

	public GenericParser<UserBindBankCardInfo> createParser() {
		// The empty anonymous subclass keeps UserBindBankCardInfo as a concrete type argument in
		// its class signature, where reflection can read it; a plain generic instantiation would
		// erase it.
		return new GenericParser<UserBindBankCardInfo>() {
		};
	}

	@Override
	public int getTaskId() {
		return 51010603;
	}

	@Override
	public boolean isAsync() {
		return true;
	}
}
