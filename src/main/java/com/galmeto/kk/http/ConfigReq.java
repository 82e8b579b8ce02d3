/*
 * Requests the channel settings URL with no parameters and reads the reply with a plain
 * SimpleParser; no callback is passed.
 */
package com.galmeto.kk.http;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * api渠道设置
 */
public class ConfigReq extends HttpTask {

    public ConfigReq() {
        super();
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getChannelUrl();
    }

    public SimpleParser newParser() {
        return new SimpleParser();
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 10007006;
    }
}
