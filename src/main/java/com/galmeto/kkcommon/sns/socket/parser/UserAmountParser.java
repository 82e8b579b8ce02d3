/*
 * Copies type, userId, nickname and amount from the wrapped JSON into public fields when
 * parseAmountInfo runs; a missing key gives 0 or an empty string.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import org.json.JSONObject;

/**
 * @desc 类描述 用户余额解析
 */
public class UserAmountParser extends BaseJsonParser {

    public int type; //下发的金额类型
    public long userId; //用户ID
    public String nickname; //用户昵称
    public int amount; //余额

    public UserAmountParser(JSONObject json) {
        super(json);
    }

    public void parseAmountInfo() {
        type = json.optInt("type");
        userId = json.optLong("userId");
        nickname = json.optString("nickname");
        amount = json.optInt("amount");
    }

}
