/*
 * Describes the mic template HTTP call for HttpTask: its address, the parser for its reply, the
 * task id it is tagged with, and that it runs asynchronously.
 */
package com.galmeto.meshow.room.onmic.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

/**
 * Loads the mic layout templates that MicTemplateManager caches.
 */
public class MicTemplateRequest extends HttpTask<MicTemplateParser> {

    public MicTemplateRequest(ResultCallback<MicTemplateParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getMicTemplateUrl();
    }

    @Override
    public MicTemplateParser createResponse() {
        // Each call returns a new parser, so separate requests do not share parsed data.
        return new MicTemplateParser();
    }

    @Override
    public int getTaskId() {
        return SnsApiUrls.MIC_TEMPLATE_LIST_TAG;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
