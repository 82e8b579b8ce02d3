package com.galmeto.kkcommon.sns.socket;

import org.json.JSONObject;

/**
 * Receives decoded socket messages by message number, from MessageInThread listeners.
 */
public interface MessageFilter {
    /**
     * @param method 消息号
     * @param jsMsg  消息内容
     */
    boolean handleMessage(int method, JSONObject jsMsg);
}
