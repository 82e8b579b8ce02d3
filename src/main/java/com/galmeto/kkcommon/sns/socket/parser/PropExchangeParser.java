/*
 * Reads a prop exchange entirely in the constructor, so the fields are filled as soon as the
 * parser is built. source and target are PagedItems whose total holds the source and target actor
 * ids and whose items hold RoomItems built from the matching prop list, with propId in giftId and
 * leftTime in updatedAt. onInit and onRelease do nothing.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropExchangeParser extends BaseJsonParser {

	public PagedItems source, target;

	public PropExchangeParser(JSONObject json) {
		super(json);
		this.source = new PagedItems();
		this.target = new PagedItems();

		source.total = getLong("sourceActorId");
		target.total = getLong("targetActorId");

		// Both lists share one try, so a JSON error in the source list also skips the target list.
		try {
			String sourceProps = getString("sourcePropList");
			if (!TextUtils.isEmpty(sourceProps)) {
				JSONArray itemArray = new JSONArray(sourceProps);
				// items is set only for a non-empty array, so an empty or missing list leaves the
				// PagedItems default in place.
				if (itemArray != null && itemArray.length() > 0) {
					ArrayList<RoomItem> roomItems = new ArrayList<>();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject item = itemArray.getJSONObject(i);
						if (item != null) {
							RoomItem roomItem = new RoomItem();
							roomItem.giftId = item.optLong("propId");
							roomItem.updatedAt = item.optLong("leftTime");
							roomItems.add(roomItem);
						}
					}
					source.items = roomItems;
				}
			}

			String targetProps = getString("targetPropList");
			if (!TextUtils.isEmpty(targetProps)) {
				JSONArray itemArray = new JSONArray(targetProps);
				if (itemArray != null && itemArray.length() > 0) {
					ArrayList<RoomItem> roomItems = new ArrayList<>();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject item = itemArray.getJSONObject(i);
						if (item != null) {
							RoomItem roomItem = new RoomItem();
							roomItem.giftId = item.optLong("propId");
							roomItem.updatedAt = item.optLong("leftTime");
							roomItems.add(roomItem);
						}
					}
					target.items = roomItems;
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
