/*
 * Supplies what HttpTask asks of a request: the user-record address, a new ApplyFamilyParser for
 * the answer, task id 51010112 and the async flag. The context and callback go straight to the
 * HttpTask constructor.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ApplyFamilyParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * Loads the user's live-apply state: status, check reason, family and verify type.
 */
public class ApplyStateRequestTask extends HttpTask<ApplyFamilyParser> {
    public ApplyStateRequestTask(Context context, ResultCallback<ApplyFamilyParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserRecordUrl();
    }

    @Override
    public ApplyFamilyParser createResponse() {
        // Each call returns a new parser rather than a shared one, so no parsed fields are kept
        // from an earlier answer.
        return new ApplyFamilyParser();
    }

    @Override
    public int getTaskId() {
        return 51010112;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
