/*
 * Reuses UserLevelReq with a different address, SnsApiUrls.getShopItemUrl built from the inherited
 * userId, and its own task id.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class ProfileRequest extends UserLevelReq {

	@Override
	protected void showResult(ResponseParser response) {
		deliverResult((SimpleParser) response);
	}
	
	public ProfileRequest(Context context, long userId, ResultCallback<SimpleParser> callback) {
		super(context, userId, callback);
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getShopItemUrl(userId);
	}
	
	@Override
	public int getTaskId() {
		return   52060522;
	}
	
	protected void deliverResult(SimpleParser simpleParser) {
		super.showResult(simpleParser);
	}
}
