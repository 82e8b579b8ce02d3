/*
 * Asynchronous room-list request whose only input is a boolean flag fixed at construction; getUrl
 * hands that flag to SnsApiUrls.getSubscribeUrl, and each createResponse call makes a new
 * RoomListParser.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class FlagRequest extends ToastHttpTask {
	
	/**
	 * Set only by the constructor; it is the sole value that varies the URL.
	 */
	boolean flag;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public FlagRequest(ResultCallback<RoomListParser> callback, boolean flag) {
		super(callback);
		this.flag = flag;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getSubscribeUrl(flag);
	}

	@Override
	public int getTaskId() {
		return   55000006;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	/**
	 * A new parser per call.
	 */
	public RoomListParser createParser() {
		return  new RoomListParser();
	}

}
