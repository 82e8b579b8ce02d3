/*
 * Parses room user data in one of two shapes, chosen by whether a "list" key is present. With the
 * key, parse builds userList from the array, keeping users with a positive userId. Without it, the
 * whole JSON is read as a single user into the user field. parseUser does the work for each user,
 * and the type passed to the constructor decides which level key fills RoomUserItem.level.
 */
package com.galmeto.meshow.room.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.meshow.room.struct.RoomUserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomUserListParser extends BaseJsonParser {
	private ArrayList<RoomUserItem> userList;
	private int type;
	/**
	 * Set only in the single-user shape; it stays null when the top level has no userId.
	 */
	private RoomUserItem user;
	private final String listKey = "list";
	final String totalKey = "total";
	final String userIdKey = "userId";
	final String portraitKey = "portrait_path_128";
	final String nicknameKey = "nickname";
	final String richLevelKey = "richLevel";
	final String actorLevelKey = "actorLevel";
	final String genderKey = "gender";
	final String userMedalListKey = "userMedalList";
	public long status;

	public RoomUserListParser(JSONObject json, int type) {
		super(json);
		this.type = type;
	}

	public ArrayList<RoomUserItem> getUserList() {
		return userList;
	}

	public RoomUserItem getUser() {
		return user;
	}

	public void parse() {
		status = -1;
		try {
			if (json.has(listKey)) {
				// The list is created only in this branch, so getUserList returns null when the
				// payload has no "list" key.
				userList = new ArrayList<RoomUserItem>();
				JSONArray ja = new JSONArray(json.getString(listKey));
				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.get(i);
						// This local shadows the user field, so the list shape never sets the
						// value getUser returns.
						RoomUserItem user = parseUser(jo);
						if (user != null && user.userId > 0) {
							userList.add(user);
						}
					}
				}
			} else {
				user = parseUser(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
	}

	private RoomUserItem parseUser(JSONObject jo) {
		RoomUserItem item = null;
		// Without a userId key no item is made and null is returned, which the list loop skips.
		if (jo.has(userIdKey)) {
			item = new RoomUserItem();
			try {
				item.userId = jo.getLong(userIdKey);
				item.nickname = jo.optString(nicknameKey);
				item.portrait = jo.optString(portraitKey);
				// type 1 takes the actor level, any other type the rich level
				if (type == 1) {
					item.level = jo.optInt(actorLevelKey);
				} else {
					item.level = jo.optInt(richLevelKey);
				}
				item.total = jo.optLong(totalKey);
				// Gender falls back to 1 when missing, and total to 0.
				item.gender = jo.optInt(genderKey, 1);
				if (jo.has(userMedalListKey)) {
					String userMedalListStr = jo.optString(userMedalListKey);
					if (!TextUtils.isEmpty(userMedalListStr)) {
						item.setUserMedals(JsonParser2.parseUserMedals(userMedalListStr));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return item;
	}
}
