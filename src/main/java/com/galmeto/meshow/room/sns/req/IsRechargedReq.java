/*
 * Asks the account detail URL whether the user has ever recharged, reading the single value stored
 * under the "isRecharged" key. When that value is 1, it switches off the first-recharge guide in
 * AppSettings as a side effect of parsing. It extends plain HttpTask and does not override
 * isAsync, so the parent's defaults apply.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class IsRechargedReq extends HttpTask {

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getAccountDetailUrl();
    }

    public SingleObjectParser<Integer> createParser() {
        return new SingleObjectParser<Integer>(){

            @Override
            public String getDataKey() {
                return "isRecharged";
            }

            @Override
            protected void onDataParsed(Integer data) {
                // The null check guards auto-unboxing; any value other than 1 leaves the setting
                // as it was, and nothing here ever turns the guide back on.
                if(data != null && data == 1){
                    AppSettings.getInstance().setFirstRechargeGuide(false);
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10005036;
    }
}
