/*
 * Requests one page of report results, with page and count feeding SnsApiUrls.getMessageListUrl,
 * and parses the reply into a UserReportResultInfoList.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.userreport.UserReportResultInfoList;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetUserReportResultRequest extends ToastHttpTask {
    /**
     * Both paging values are passed to the URL builder exactly as the caller gave them; the
     * constructor does no range check.
     */
    private int page;
    private int count;

    @Override
    public ResponseParser createResponse() {
        return createUserReportResultParser();
    }

    public GetUserReportResultRequest(Context context,
                                   ResultCallback<GenericParser<UserReportResultInfoList>> callback, int page, int count) {
        super(context, callback);
        this.page = page;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getMessageListUrl(page, count);
    }

    public GenericParser<UserReportResultInfoList> createUserReportResultParser() {
        // Empty anonymous subclass, so the UserReportResultInfoList argument survives in the
        // generic superclass.
        return new GenericParser<UserReportResultInfoList>() {
        };
    }

    @Override
    public int getTaskId() {
        return 20000009;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
