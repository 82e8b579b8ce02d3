/*
 * Turns a box JSON object into a RoomTask, reusing its fields: boxType goes to step count, boxName
 * to description, isHasAward to progress, totalValue to reward, and the awardInfos array string to
 * a list of AwardInfo. getBoxInfo returns null until parseBox has run.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.struct.AwardInfo;
import com.galmeto.kkcommon.struct.RoomTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxParser extends BaseJsonParser {

	public final String tag = BoxParser.class.getSimpleName();

	private RoomTask boxInfo;

	public RoomTask getBoxInfo() {
		return boxInfo;
	}

	public BoxParser(JSONObject json) {
		super(json);
	}

	public void parseBox() {
		Log.i(tag, "node jsonStr->" + json.toString());
		try {
			// The task is created before any field is read, so if a later step throws, getBoxInfo
			// returns a partly filled task rather than null.
			boxInfo = new RoomTask();
			boxInfo.setStepCount(json.optInt("boxType"));
			boxInfo.setDescription(json.optString("boxName"));
			boxInfo.setProgress(json.optInt("isHasAward"));
			boxInfo.setReward(json.optLong("totalValue"));
			String awardArrayString = json.optString("awardInfos");
			// optString gives an empty string for a missing key, so a box without awardInfos gets
			// an empty item list rather than null items.
			if (awardArrayString != null && !TextUtils.isEmpty(awardArrayString)) {
				boxInfo.setItems(parseAwardInfos(awardArrayString));
			} else {
				boxInfo.setItems(new ArrayList<AwardInfo>());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private List<AwardInfo> parseAwardInfos(String awardArrayString) {
		List<AwardInfo> itemList = new ArrayList<>();

		try {
			JSONArray array = new JSONArray(awardArrayString);
			int count = array.length();
			for (int i = 0; i < count; ++i) {
				// A JSONException on any element ends the loop, and the awards read before it are
				// still returned.
				JSONObject itemObject = (JSONObject) array.get(i);
				AwardInfo item = new AwardInfo();
				item.setAwardType(itemObject.optInt("awardType"));
				item.setName(itemObject.optString("name"));
				item.setAwardId(itemObject.optInt("awardId"));
				item.setAmount(itemObject.optInt("amount"));
				item.setValue(itemObject.optInt("value"));
				item.setIconUrl(itemObject.optString("iconUrl"));
				item.setUnit(itemObject.optString("unit"));
				itemList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return itemList;
	}
}
