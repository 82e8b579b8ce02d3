package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.GiftListParser;

/**
 * Asks for the gift config newer than the version the gift cache holds. GiftListParser writes
 * the answer's gifts to the cache and loads GiftManager from it.
 */
public class GiftConfigReq extends HttpTask<GiftListParser> {

    private final int version;

    public GiftConfigReq(int version) {
        super();
        this.version = version;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildVersionConfigUrl(version);
    }

    @Override
    public GiftListParser createResponse() {
        return new GiftListParser();
    }

    @Override
    public int getTaskId() {
        return 50001103;
    }
}
