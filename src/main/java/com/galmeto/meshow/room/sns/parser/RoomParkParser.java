/*
 * Parses the room's car park slots: parseParks reads the "ParkList" array string and appends one
 * CarParkInfo per entry to the list getParkList returns. An entry whose state is 0 or missing is
 * added as a blank CarParkInfo, and none of its other fields are read. Any other state fills
 * whichever price, owner, time, car and nickname fields are present. Every entry adds exactly one
 * item, so positions in the list match positions in the array until an error stops the loop.
 */
package com.galmeto.meshow.room.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.CarParkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomParkParser extends BaseJsonParser {
	private final String logTag = "RoomParkParser";
	/**
	 * Holds the slot being built in the current loop iteration; nothing outside parseParks reads
	 * it.
	 */
	private CarParkInfo currentPark;
	private ArrayList<CarParkInfo> parkList;
	public RoomParkParser(JSONObject json) {
		super(json);
		parkList = new ArrayList<CarParkInfo>(); 
	}

	public void parseParks() {
		// The key is capitalised "ParkList"; an absent or empty value only logs an error and
		// leaves the list unchanged.
		String parkListStr = getString("ParkList");
		if(!TextUtils.isEmpty(parkListStr)) {
			try {
				JSONArray parkListJa = new JSONArray(parkListStr);
				int len = parkListJa.length();
				Logger.info(logTag, "parkList len="+len);
				for(int i=0;i<len;i++) {
					JSONObject parkJo = (JSONObject)parkListJa.get(i);
					Logger.info(logTag, "parkJo="+parkJo);
					currentPark = new CarParkInfo();
					// State defaults to 0 when missing, so a slot with no state key is handled the
					// same as state 0.
					int state = 0;
					if(parkJo.has("state")) {
                        state = parkJo.getInt("state");
                    }
                    // A state-0 slot is still added, as a blank CarParkInfo whose state is left at
                    // the class default, which keeps the list as long as the array.
                    if (state == 0) {
                        parkList.add(currentPark);
                        continue;
                    }
                    currentPark.state = state;
					if (parkJo.has("parkPrice")) {
                        currentPark.parkPrice = parkJo.getInt("parkPrice");
                    }
					if (parkJo.has("userId")) {
                        currentPark.userId = parkJo.getLong("userId");
                    }
					if (parkJo.has("doTime")) {
                        currentPark.doTime = parkJo.getLong("doTime");
                    }
					if (parkJo.has("carPhotoUrl")) {
                        currentPark.carPhotoUrl = parkJo.getString("carPhotoUrl");
                    }
					if (parkJo.has("carIconUrl")) {
						currentPark.carIconUrl = parkJo.getString("carIconUrl");
					}
					if (parkJo.has("nickname")) {
                        currentPark.nickname = parkJo.getString("nickname");
                    }
					if (parkJo.has("carPrice")) {
                        currentPark.carPrice = parkJo.getLong("carPrice");
                    }
					if (parkJo.has("carName")) {
						currentPark.carName = parkJo.getString("carName");
					}

					if (parkJo.has("priceIncrement")) {
						currentPark.priceIncrement = parkJo.getInt("priceIncrement");
					}

					Logger.info(logTag,"add "+currentPark);
					parkList.add(currentPark);
				}
			} catch (JSONException e) {
				Logger.error(logTag, "json e:" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Logger.error(logTag, "parkListStr null");
		}
	}
	public ArrayList<CarParkInfo> getParkList() {
		return parkList;
	}

}
