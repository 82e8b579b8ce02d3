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
			String propListStr = getString4("propIdList");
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

	public void onInit() {

	}

	public void onRelease() {

	}
}
