/*
 * Requests one page of the user's saved addresses and parses it into UserAddressList. The page
 * index and page size fixed in the constructor go unchanged to buildUserAddressListUrl, so
 * fetching another page needs a new task.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.AddressInfoBean;

import java.util.List;

/**
 *
 * 获取用户地址请求
 */
public class GetUserAddressListReq extends ToastHttpTask {

    private int pageIndex;
    private int pageSize;

    public GetUserAddressListReq(Context context, int pageIndex, int pageSize, ResultCallback<GenericParser<UserAddressList>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserAddressListUrl(pageIndex, pageSize);
    }

    public GenericParser<UserAddressList> createParser() {
        // The empty braces create an anonymous subclass that records UserAddressList as the
        // generic type argument.
        return new GenericParser<UserAddressList>() {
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
        return 51011401;
    }

    @Keep
    public static class UserAddressList {
        /**
         * Read separately from userAddressList; its value comes from the reply and is not derived
         * from the list's size.
         */
        public int count;
        public List<AddressInfoBean> userAddressList;
    }
}
