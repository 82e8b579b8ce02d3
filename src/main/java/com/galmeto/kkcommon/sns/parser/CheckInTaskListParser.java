/*
 * Parses a task-list response plus two check-in blocks, those under "checkIn_10000027_info" and
 * "checkIn_10000028_info", each into a SeatConfig whose seatId holds that number. parse stores the
 * JSON in the inherited json field, hands "userTaskList" to the inherited parseTasks, then calls
 * parseCheckIn on each block. SeatConfig fields are used as slots: allowedTypes for daily rewards,
 * blockedTypes for the signInDays list, rows and columns for the checked and current day counts.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.SeatConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInTaskListParser extends TaskListParser {

    public SeatConfig checkIn10000027;
    public SeatConfig checkIn10000028;

    @Override
    public long parse(String jsonString) {
        long tagCode = -1;

        // These sections run whatever TagCode holds. Any exception stops the rest: if
        // "userTaskList" is malformed, both check-in fields keep their earlier values and the
        // TagCode already parsed, e.g. 0, is still returned, not -1.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tagCode;
    }

    /**
     * Returns null only for a null jsonObj; otherwise a SeatConfig, partly filled if a step
     * throws, since the catch below swallows it and rows, columns and seatId are set last.
     */
    protected SeatConfig parseCheckIn(JSONObject jsonObj, long type) {
        SeatConfig seatConfig = null;
        if (jsonObj != null) {
            seatConfig = new SeatConfig();
            try {
                String checkInReward = jsonObj.optString("checkinReward");
                if (!TextUtils.isEmpty(checkInReward)) {
                    JSONArray array = new JSONArray(checkInReward);
                    if (array != null && array.length() > 0) {
                        JSONObject rewardJson = null;
                        ArrayList<Integer> list = new ArrayList<>();
                        ArrayList<Integer> days = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            rewardJson = array.getJSONObject(i);
                            if (rewardJson != null) {
                                Iterator<String> it = rewardJson.keys();

                                if (it != null) {
                                    String key;
                                    while (it.hasNext()) {
                                        key = it.next();
                                        // Keys must be decimal day numbers starting at 1; a key
                                        // such as "0" gives index -1 and is skipped, while a
                                        // non-numeric key throws NumberFormatException and ends
                                        // parsing of this block through the outer catch.
                                        int index = Integer.valueOf(key) - 1;
                                        if (index > -1) {
                                            // Rewards are kept sorted by day number, whatever the
                                            // key order: "2" then "1" gives [r2], then [r1, r2].
                                            int pos = 0;
                                            // The scan stops at the first equal day, so a
                                            // duplicate day is inserted before the one already
                                            // stored and both rewards are kept.
                                            while (pos < days.size() && days.get(pos) < index) {
                                                pos++;
                                            }
                                            days.add(pos, index);
                                            list.add(pos, rewardJson.optInt(key));
                                        }
                                    }
                                }
                            }
                        }
                        // Set even when every key was skipped, giving an empty list; an empty or
                        // missing "checkinReward" leaves allowedTypes untouched.
                        seatConfig.allowedTypes = list;
                    }
                }
                String signInDays = jsonObj.optString("signInDays");
                if (!TextUtils.isEmpty(signInDays)) {
                    JSONArray array = new JSONArray(signInDays);
                    if (array != null && array.length() > 0) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // optInt turns an element that is not a number into 0 instead of
                            // failing.
                            list.add(array.optInt(i));
                        }
                        seatConfig.blockedTypes = list;
                    }
                }
                seatConfig.rows = jsonObj.optInt("checkedDays");// 总签到数
                seatConfig.columns = jsonObj.optInt("indexDay");// 当前签到数
                seatConfig.seatId = type;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return seatConfig;
    }
}
