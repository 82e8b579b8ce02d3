/*
 * Reads one ranking record (position, user id, total consumption and room id) from the socket JSON
 * into fields that the getters return once parse has run.
 */
package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

public class RoomIndexParser extends BaseJsonParser {
	private final String indexKey = "index";
	private final String userIdKey = "userId";
	private final String totalConsumeKey = "totalConsume";
	private final String roomIdKey = "roomId";
	private int index;
	private long userId;
	private long totalConsume;
	private long roomId;
	private Object lock = new Object();
	public RoomIndexParser(JSONObject json) {
		super(json);
	}

	public void parse() {
		// Holding lock makes the four assignments happen as one step relative to other parse calls
		// on this instance; the getters do not take the lock.
		synchronized (lock) {
			try {
				index = getInt(indexKey);
				userId = getLong(userIdKey);
				totalConsume = getLong(totalConsumeKey);
				roomId = getLong(roomIdKey);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	public int getIndex() {
		return index;
	}

	public Long getUserId() {
		return userId;
	}

	public long getTotalConsume() {
		return totalConsume;
	}
}
