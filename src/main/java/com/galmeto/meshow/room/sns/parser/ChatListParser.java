package com.galmeto.meshow.room.sns.parser;

import com.galmeto.kkcommon.KKCommonApplication;

import org.json.JSONObject;

/**
 * A list of chat messages sent in one message, from "messageList", read like the public history.
 */
public class ChatListParser extends PublicHistoryParser {

    public ChatListParser(JSONObject json) {
        super(KKCommonApplication.getInstance(), json);
    }
}
