/*
 * Fetches the areas one level below a given area code and parses them into AreaInfoList. No
 * constructor takes the code, so setAreaCode must be called before getUrl runs; otherwise
 * buildAreaUrl receives null.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.AreaInfo;

import java.util.List;

/**
 *
 * 获取下一级区域列表
 */
public class GetNextAreaCodeListReq extends ToastHttpTask {

    private String areaCode;

    /**
     * Stores the code read by the next getUrl call; calling it again before the request is built
     * changes which level is fetched.
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildAreaUrl(areaCode);
    }

    public GenericParser<AreaInfoList> createParser() {
        return new GenericParser<AreaInfoList>() {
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
        return 51120102;
    }

    @Keep
    public static class AreaInfoList {
        public List<AreaInfo> areaCodeList;
    }
}
