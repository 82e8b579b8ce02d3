/*
 * Parses a check-in reply: the task list under userTaskList, the two check-in info objects keyed
 * by their numbers, and goldCoin. All of these are read only when TagCode is present.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInParser extends CheckInTaskListParser {
    public long goldCoin;

    @Override
    public long parse(String jsonStr) {
        long tag = -1;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (tagStr != null)
                    tag = Long.parseLong(tagStr);
                
                JSONArray array = null;
                

                String userTaskList = getString("userTaskList");
				if (!TextUtils.isEmpty(userTaskList)) {
					array = new JSONArray(userTaskList);
					parseTasks(array);
				}
				
				String check10000027Str = getString("checkIn_10000027_info");
				if (!TextUtils.isEmpty(check10000027Str)) {
					JSONObject checkInJson = new JSONObject(check10000027Str);
					// The number passed matches the one in the key the object was read from.
					checkIn10000027 = parseCheckIn(checkInJson, 10000027L);
				}
				
				String check10000028Str = getString("checkIn_10000028_info");
				if (!TextUtils.isEmpty(check10000028Str)) {
					JSONObject checkInJson = new JSONObject(check10000028Str);
					checkIn10000028 = parseCheckIn(checkInJson, 10000028L);
				}
                goldCoin = getLong("goldCoin");
            }
        } catch (Exception ex) {
            // tag is not reset here, so a failure after TagCode was parsed still returns that
            // code, with only the fields before the failure filled.
            ex.printStackTrace();
        }

        return tag;
    }
}
