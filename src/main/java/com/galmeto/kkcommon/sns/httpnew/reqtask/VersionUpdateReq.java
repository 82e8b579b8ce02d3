package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kk.struct.VersionInfo;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Checks for a new app version. The answer is broadcast to the main screen, which hands it to
 * UpdateManager.
 */
public class VersionUpdateReq extends SilentHttpTask<GenericParser<VersionInfo>> {
    public VersionUpdateReq() {
        super();
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildVersionUrl();
    }

    @Override
    public GenericParser<VersionInfo> createResponse() {
        return new GenericParser<VersionInfo>() {
        };
    }

    @Override
    public int getTaskId() {
        return 10007002;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
