package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.LoginParser;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;

/**
 * Login that repeats an earlier one which the server held back (code 402101), with the saved
 * parameters. Only the callback gets the result.
 */
public class LoginByThirdPartyTask extends HttpTask<LoginParser> {

    private AbnormalLoginParam param;

    public LoginByThirdPartyTask(AbnormalLoginParam param, ResultCallback<LoginParser> callback) {
        super(callback);
        this.param = param;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildRegisterUrl(param);
    }

    @Override
    public LoginParser createResponse() {
        return new LoginParser();
    }

    @Override
    public int getTaskId() {
        return 40000022;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
