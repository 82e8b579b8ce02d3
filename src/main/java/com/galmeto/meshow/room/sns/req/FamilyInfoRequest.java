/*
 * Loads family info asynchronously: the URL takes no arguments, and createResponse returns a new
 * parser typed for UserFamilyInfo. It has no explicit constructor, so it is built with the base
 * task's no-argument constructor and no callback is passed in here.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.UserFamilyInfo;

public class FamilyInfoRequest extends  HttpTask{
	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getUserFamilyUrl();
	}

	public  GenericParser<UserFamilyInfo> createParser() {
		return new GenericParser<UserFamilyInfo>() {
		};
	}

	@Override
	public int getTaskId() {
		return 10008006;
	}

	@Override
	public boolean isAsync() {
		return true;
	}
}
