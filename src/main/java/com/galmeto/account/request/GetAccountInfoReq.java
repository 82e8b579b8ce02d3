/*
 * An asynchronous HttpTask that requests the account detail URL from SnsApiUrls and hands the body
 * to a GenericParser typed to Dimensions. The parser copies the two Dimensions fields into the
 * CommonSetting singleton, and nothing is returned to a caller, so other code reads the result
 * from CommonSetting.
 */
package com.galmeto.account.request;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.model.Dimensions;

/**
 * 读取账户明细里的首充信息并保存：width 为首充礼包 id，height 为是否展示（同 GetDimensionsReq）。
 */
public class GetAccountInfoReq extends HttpTask {

    @Override
    public String getUrl() {
        return SnsApiUrls.getAccountDetailUrl();
    }

    @Override
    public ResponseParser createResponse() {
        return new GenericParser<Dimensions>() {
            @Override
            protected void onParsed(Dimensions dimensions) {
                // When the parser yields null, the values already stored in CommonSetting are left
                // as they were.
                if (dimensions != null) {
                    CommonSetting.getInstance().setFirstRechargePackageId(dimensions.width);
                    CommonSetting.getInstance().setFirstRechargeStatus(dimensions.height);
                }
            }
        };
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 10005036;
    }
}
