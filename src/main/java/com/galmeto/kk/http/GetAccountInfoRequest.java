/*
 * Requests account info for a user account and parses it into GetAccountInfo. The account and an
 * int type feed HttpRequestUrls.buildIdNumCheckUrl, and the same type also picks which
 * success-code set getSuccessCodes returns.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.GetAccountInfo;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class GetAccountInfoRequest extends ToastHttpTask {

    private String account;
    private int type;

    @Override
    public ResponseParser createResponse() {
        return createAccountInfoParser();
    }

    /**
     * Leaves type at its default 0, so the URL is built with type 0 and the three-code success set
     * applies.
     */
    public GetAccountInfoRequest(Context context, ResultCallback<GenericParser<GetAccountInfo>> callback,String userAccount ) {
        super(context, callback);
        account = userAccount;
    }

    public GetAccountInfoRequest(Context context, ResultCallback<GenericParser<GetAccountInfo>> callback,String userAccount, int type ) {
        super(context, callback);
        account = userAccount;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildIdNumCheckUrl(account, type);
    }


    public GenericParser<GetAccountInfo> createAccountInfoParser() {
        return new GenericParser<GetAccountInfo>() {
        };
    }


    @Override
    public int getTaskId() {
        return 51010106;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public long[] getSuccessCodes() {
        // Only type 2 gets the five-code set; any other value, such as 0 from the short
        // constructor, falls to the three codes 5101010602, 0 and 5101010603.
        if (type == 2) {
            return new long[]{0,5101010602L,5101010603L,5101010605L,5101010604L};
        } else {
            return new long[]{5101010602L,0,5101010603L};
        }
    }

}
