/*
 * Copies one chat message's sender fields and text into public fields. Call parse before reading
 * them, since they keep Java defaults until then.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息解析器
 */
public class ChatMessageParser extends BaseJsonParser {

    public long userId;
    public String nickName;
    public int richLevel;
    public int propTotal;
    public String content;
    public boolean isMys;

    public ChatMessageParser(JSONObject json) {
        super(json);
    }

    public void parse() {
        userId = getLong("userId");
        nickName = getString("nickName");
        richLevel= getInt("richLevel");
        isMys = getBoolean("isMys");
        content = getString("content");
        // propTotal is set only when "propList" is present and non-empty. The value is a string
        // holding a JSON array, which CommonUtil.getFirstMatchedCode reduces to one code;
        // otherwise propTotal stays 0.
        if(json.has("propList")) {
            String propListString = getString("propList");
            if(!TextUtils.isEmpty(propListString)) {
                JSONArray array = null;
                try {
                    array = new JSONArray(propListString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                propTotal = CommonUtil.getFirstMatchedCode(array);
            }
        }
    }
}
