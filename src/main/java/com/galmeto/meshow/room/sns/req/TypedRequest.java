/*
 * Fetches banners for a type and mode asynchronously, through SnsApiUrls.getBannerUrlByType and a
 * new BannerListParser per response. equals and hashCode add only type to the base task's, so mode
 * does not affect equality.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.BannerListParser;

public class TypedRequest extends HttpTask {
	/**
	 * Not read by this class; a caller wanting the value 3 passes DEFAULT_TYPE to the constructor
	 * itself.
	 */
	public static int DEFAULT_TYPE = 3;
	private int type;

	/**
	 * Likewise unread here; a caller passes DEFAULT_MODE to supply 0 for the mode argument.
	 */
	public static int DEFAULT_MODE = 0;
	private int mode;

	public TypedRequest(ResultCallback<BannerListParser> callback, int type, int mode) {
		super(callback);
		this.type = type;
		this.mode = mode;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getBannerUrlByType(type, mode);
	}

	@Override
	public ResponseParser createResponse() {
		return new BannerListParser();
	}

	@Override
	public boolean isAsync() {
		return true;
	}
	@Override
	public int getTaskId() {
		return   50002002;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		TypedRequest that = (TypedRequest) o;
		return type == that.type;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + type;
		return result;
	}
}
