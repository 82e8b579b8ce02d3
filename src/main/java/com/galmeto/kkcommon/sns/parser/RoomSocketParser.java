/*
 * Reads the room socket response, whose status is under "ErrTag" rather than TagCode, and on 0
 * stores the room id, screen type, room source, websocket address and permit. shouldReconnect then
 * compares a requested room with these stored values.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkbasiclib.BasicLibUtils.RoomTypeMap;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

public class RoomSocketParser extends ResponseParser{
	private static final String TAG = RoomSocketParser.class.getSimpleName();

	public String wsUrl;
	public int roomId;
	public int screenType;
	public int roomSource;
	public int permit = 0;
	
	@Override
	public long parse(String jsonString) {
		String TAG_CODE = "ErrTag";
		long code = -1;
		try {
			Logger.debug("hsw", "socket json = " + jsonString);
			json = new JSONObject(jsonString);
			if (json.has(TAG_CODE)) {
				code = getLong(TAG_CODE);
				if (code == 0) {
					roomId = getInt("roomId");
					screenType = getIntOr("screenType",1);
					roomSource = getIntOr("roomSource",-1);
					wsUrl = getString("ws");
					// permit changes only when the key is present; otherwise it keeps its last
					// value, 0 at first.
					if (json.has("permit")){
						permit = json.optInt("permit",1);
					}
				}else {
					Logger.error(TAG, "get room soeket failed:"+code);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
		}

		return code;
	}

	public boolean shouldReconnect(long roomId, int roomType) {
		boolean reconnect = false;
		if (roomId != this.roomId) {
			reconnect= true;
		}
		// 房间类型12、13只比较房间id
		if(roomType!=13&&roomType!=12){
			// A roomSource of -1, the second argument given to getIntOr above, turns off the type
			// check and leaves only the id comparison. Example: same id, roomType 5, roomSource 7
			// reconnects only if RoomTypeMap.isSameTypeCode(5, 7) is false.
			if (roomSource != -1) {
				if (reconnect || !RoomTypeMap.isSameTypeCode(roomType, roomSource)) {
					reconnect = true;
				}
			}
		}

		return reconnect;
	}
}
