/*
 * Looks up users by a string key in an asynchronous task: the key goes straight into
 * SnsApiUrls.getUsersByIdsUrl, and each response is read by a new RoomListParser. equals and
 * hashCode add the key to the base task's own equality, so two requests match only when the base
 * task calls them equal and their keys are equal or both null.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class KeyRequest extends HttpTask {

	private String key;

	@Override
	public ResponseParser createResponse() {
		return createParser();
	}

	public KeyRequest(Context context, String key, ResultCallback<RoomListParser> callback) {
		super(context, callback);
		this.key = key;

	}

	public KeyRequest(String key, ResultCallback<RoomListParser> callback) {
		super(callback);
		this.key = key;

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		KeyRequest that = (KeyRequest) o;

		return key != null ? key.equals(that.key) : that.key == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// A null key adds 0; for example, a base hash of 7 with a null key gives 31 * 7 + 0 = 217.
		result = 31 * result + (key != null ? key.hashCode() : 0);
		return result;
	}

	@Override
	public String getUrl() {
		return SnsApiUrls.getUsersByIdsUrl(key);
	}

	public RoomListParser createParser() {
		return new RoomListParser();
	}

	@Override
	public int getTaskId() {
		return   10002033;
	}

	@Override
	public boolean isAsync() {
		return true;
	}
}
