/*
 * Extends the check-in task-list parsing with one more field, goldCoin, read from the same
 * response after both check-in blocks; parseTasks and parseCheckIn come from the parent classes.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCheckInParser extends CheckInTaskListParser {

	public long goldCoin;

	/**
	 * Same steps as CheckInTaskListParser.parse plus goldCoin. Tasks, check-ins and goldCoin are read
	 * whatever the TagCode value.
	 */
	@Override
	public long parse(String jsonString) {
		long tagCode = -1;

		try {
			json = new JSONObject(jsonString);
			if (json.has("TagCode")) {
				String tagCodeStr = json.getString("TagCode");
				if (tagCodeStr != null) {
					tagCode = Long.parseLong(tagCodeStr);
				}

				// 解析任务列表
				String taskStr = getString("userTaskList");
				if (!TextUtils.isEmpty(taskStr)) {
					JSONArray array = new JSONArray(taskStr);
					parseTasks(array);
				}

				String signInStr = getString("checkIn_10000027_info");
				if (!TextUtils.isEmpty(signInStr)) {
					checkIn10000027 = parseCheckIn(new JSONObject(signInStr), 10000027);
				}

				signInStr = getString("checkIn_10000028_info");
				if (!TextUtils.isEmpty(signInStr)) {
					checkIn10000028 = parseCheckIn(new JSONObject(signInStr), 10000028);
				}

				// Read last, so an exception in any earlier step skips it and goldCoin keeps its
				// previous value.
				goldCoin = getLong("goldCoin");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tagCode;
	}

}
