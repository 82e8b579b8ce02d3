/*
 * Turns an award-box socket message into a RoomTask. The "awardInfos" JSON text becomes a list of
 * AwardInfo items, and the other top-level fields are copied into RoomTask setters. Call parse
 * before getAwardBox. Call release only after parsing, because parse both logs and reads the json
 * field.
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

/**
 * 奖励信息 parser
 *
 */
public class AwardInfoParser extends BaseJsonParser {
    private final static String TAG = AwardInfoParser.class.getSimpleName();

    private RoomTask awardBox;

    private final String awardInfosKey = "awardInfos";

    public RoomTask getAwardBox() {
        return awardBox;
    }

    public AwardInfoParser(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        Log.i(TAG, "parse =>" + json.toString());
        try {
            // A fresh RoomTask is made on every call, so a failure partway leaves getAwardBox
            // returning a partly filled box rather than the previous one.
            awardBox = new RoomTask();
            String awardsStr = getString(awardInfosKey);
            // Items are never left null: missing or empty awardInfos text gives an empty list.
            if (awardsStr != null && !TextUtils.isEmpty(awardsStr)) {
                awardBox.setItems(parseAwards(awardsStr));
            } else {
                awardBox.setItems(new ArrayList<AwardInfo>());
            }
            awardBox.setCreateTime(getInt("appearTime"));//打开时间
            awardBox.setUpdateTime(getInt("boxTime"));//时间
            awardBox.setTargetCount(getInt("isAutoOpen"));//是否自动打开
            awardBox.setStepCount(getInt("boxType"));//宝箱类型
            // Keys and setters do not match by name; for example roomId is stored via setEndTime
            // and sendUserId via setStartTime, so readers of the RoomTask must use those getters.
            awardBox.setEndTime(getLong("roomId"));
            awardBox.setSortOrder(getInt("count"));
            awardBox.setStartTime(getLong("sendUserId"));
            awardBox.setStatus(getInt("openRate"));
            awardBox.setPriority(getInt("openType"));
            awardBox.setTitle(getString("ticket"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one AwardInfo per array element. Malformed text yields an empty list, and a JSON
     * error inside the loop returns the items built before it.
     */
    private List<AwardInfo> parseAwards(String jsonInfo) {
        List<AwardInfo> infos = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(jsonInfo);
            JSONObject jsonObject;
            AwardInfo gift;
            for (int i = 0; i < json.length(); i++) {
                jsonObject = (JSONObject) json.get(i);
                gift = new AwardInfo();
                gift.setAwardType(jsonObject.optInt("awardType"));
                gift.setName(jsonObject.optString("name"));
                gift.setAwardId(jsonObject.optInt("awardId"));
                gift.setAmount(jsonObject.optInt("amount"));
                gift.setValue(jsonObject.optInt("value"));
                gift.setUnit(jsonObject.optString("unit"));
                infos.add(gift);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return infos;
    }

    public void release() {
        // Drops the message reference; running parse afterwards would fail at its log line.
        json = null;
    }
}
