package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropListParser extends BaseJsonParser {

	public ArrayList<RoomItem> propList;

	/**
	 * Parses in the constructor. propList stays null when "propIdList" is absent or empty. The
	 * keys cross over: "unit" goes to iconUrl, "icon" to unit and "count" to price. A bad element
	 * stops parsing and keeps earlier items.
	 */
	public PropListParser(JSONObject json) {
		super(json);
		try {
			String propListStr = getString("propIdList");
			if (!TextUtils.isEmpty(propListStr)) {
				JSONArray itemArray = new JSONArray(propListStr);
				if (itemArray != null && itemArray.length() > 0) {
					this.propList = new ArrayList<RoomItem>();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject item = itemArray.getJSONObject(i);
						if (item != null) {
							RoomItem roomItem = new RoomItem();
							roomItem.giftId = item.optLong("propId");
							roomItem.giftName = item.optString("name");
							roomItem.iconUrl = item.optString("unit");
							roomItem.price = item.optInt("count");
							roomItem.unit = item.optString("icon");
							propList.add(roomItem);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String nickname;

	/**
	 * The list is read in the constructor; this reads the nickname of the user the props came to.
	 */
	public void parse() {
		nickname = getString("nickname");
	}

	/**
	 * Name of the first prop of the list, null when the list is empty.
	 */
	public String getPropName() {
		return propList == null || propList.isEmpty() ? null : propList.get(0).giftName;
	}

	/**
	 * Icon of the first prop of the list (its "icon", kept in unit), null when the list is empty.
	 */
	public String getPropUrl() {
		return propList == null || propList.isEmpty() ? null : propList.get(0).unit;
	}

	public String getNickname() {
		return nickname;
	}

	public void onInit() {

	}

	public void onRelease() {

	}
}
