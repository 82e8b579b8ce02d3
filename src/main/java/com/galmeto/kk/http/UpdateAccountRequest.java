/*
 * Sends an account, an int type and a token through SnsApiUrls.getUpdateProfileUrl and, when the
 * result code arrives, passes a token and the type to KKService.updateAccount. Which token is
 * passed depends on the code.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class UpdateAccountRequest extends ToastHttpTask {

    private String account;
    private int type;
    /**
     * Kept after the request is built because the result hook reads it, not only getUrl.
     */
    private String token;


    @Override
    public ResponseParser createResponse() {
        return createAccountUpdateCallback();
    }

    public UpdateAccountRequest(Context context, ResultCallback<SimpleParser> callback,String account, int type, String token) {
        super(context, callback);
        this.account = account;
        this.type = type;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUpdateProfileUrl(account, type, token);
    }


    public SimpleParser createAccountUpdateCallback() {
        return new SimpleParser() {
            @Override
            protected void onResult(long resultCode) {
                // The service is looked up by KKService's simple class name; if none is
                // registered, the result triggers nothing.
                KKService  kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
                if(kkService != null) {
                    // Code 0 forwards the token this request sent; code 30001047 forwards the
                    // token from AppSettings instead; any other code is ignored.
                    if (resultCode == 0) {
                        kkService.updateAccount(UpdateAccountRequest.this.token, UpdateAccountRequest.this.type);
                    } else if (resultCode == 30001047) {
                        kkService.updateAccount(AppSettings.getInstance().getToken(), UpdateAccountRequest.this.type);
                    }
                }
            }
        };
    }


    @Override
    public int getTaskId() {
        return 10001008;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
