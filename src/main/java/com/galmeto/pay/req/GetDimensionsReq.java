package com.galmeto.pay.req;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.model.Dimensions;

/**
 * Loads the first-recharge info from the account details: width holds the package id, height
 * whether the offer is shown.
 */
public class GetDimensionsReq extends HttpTask<GenericParser<Dimensions>> {

    public GetDimensionsReq(ResultCallback<GenericParser<Dimensions>> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getAccountDetailUrl();
    }

    @Override
    public GenericParser<Dimensions> createResponse() {
        return new GenericParser<Dimensions>() {
        };
    }

    @Override
    public int getTaskId() {
        return 10005036;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
