/*
 * Fetches game info for one room asynchronously: the room id fixed at construction goes to
 * SnsApiUrls.getRoomStatusUrl, and the reply is parsed into RoomGameInfoList.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.RoomGameInfoList;

public class GameInfoListRequest extends ToastHttpTask {

	private long roomId;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	/**
	 * Takes only a context and a room id, so no result callback is passed to the base task here.
	 */
	public GameInfoListRequest(Context context, long roomId) {
		super(context);
		this.roomId = roomId;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public int getTaskId() {
		return 80001001;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getRoomStatusUrl(roomId);
	}

	public GenericParser<RoomGameInfoList> createParser() {
		return new GenericParser<RoomGameInfoList>() {};
	}

}
