/*
 * Copies a level-up message into public fields that callers read directly, and reduces its prop
 * list to one code.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回主播等级proplist升级信息
 */

public class UpgradeInfoParser extends BaseJsonParser {
    public long userId;
    public String nickname;
    public int actorLevel;
    public int richLevel;
    public int nextActorLevel;
    public long need;
    public int propList;

    public UpgradeInfoParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userId = getLong("userId");
        nickname = getString("nickname"); // 主播昵称
        actorLevel = getInt("actorLevel"); // 当前的主播等级
        richLevel = getInt("richLevel"); // 当前的财富等级
        nextActorLevel = getInt("nextActorLevel"); // 需要升级到的主播等级
        need = getLong("need"); // 升到下一主播等级还需要多经验
        // propList stays 0 unless the key exists with non-empty text. Invalid JSON is printed, and
        // the null array is still passed to CommonUtil.getFirstMatchedCode.
        if (json.has("propList")) {
            String propListStr = getString("propList");
            JSONArray jsonArray = null;
            if (!TextUtils.isEmpty(propListStr)) {
                try {
                    jsonArray = new JSONArray(propListStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                propList = CommonUtil.getFirstMatchedCode(jsonArray);
            }
        }
    }

    public void release() {
        // Drops the message reference; the public fields keep their parsed values.
        json = null;
    }
}
