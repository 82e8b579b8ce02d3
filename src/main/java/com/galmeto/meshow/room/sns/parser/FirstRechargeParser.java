package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import org.json.JSONObject;

/**
 * The room's first-recharge offer message, handed to the scene manager as it came.
 */
public class FirstRechargeParser extends BaseJsonParser {

    public FirstRechargeParser(JSONObject json) {
        super(json);
    }
}
