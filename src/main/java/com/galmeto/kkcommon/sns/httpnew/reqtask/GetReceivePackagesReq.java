/*
 * Fetches the user's received packages asynchronously and, while parsing, stores their list in the
 * CommonSetting singleton. The class has no explicit constructor, so the no-argument HttpTask
 * constructor runs.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.struct.UserReceivePackages;

public class GetReceivePackagesReq extends HttpTask {

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildReceivePackagesUrl();
    }

    public GenericParser<UserReceivePackages> createParser() {
        return new GenericParser<UserReceivePackages>() {

            @Override
            protected void onParsed(UserReceivePackages object) {
                // A null parse result leaves whatever package list CommonSetting already holds
                // unchanged.
                if (object != null) {
                    CommonSetting.getInstance().setUserPackages(object.packageList);
                }
            }

        };
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 50010014;
    }
}
