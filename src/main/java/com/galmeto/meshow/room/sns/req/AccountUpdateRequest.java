/*
 * Sends a profile-modify request for the given UserBean and, once the server answers, pushes the
 * name and gender into the KKService looked up through Router. getUrl builds the URL from the
 * account, and createResponse attaches the same account to the parser as its "profile" extra. The
 * parser's onResult then reads the result code to decide which name to send.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class AccountUpdateRequest extends ToastHttpTask {
    /**
     * The edited profile, held by reference. It is read when the URL is built and again in
     * onResult, so a change made to it in between shows up in the service update.
     */
    private UserBean account;

    public AccountUpdateRequest(UserBean account) {
        this.account = account;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        // With no user info in AppSettings the request gets a null URL instead of one built from
        // the account.
        if(AppSettings.getInstance().getUserInfo() != null){
            return SnsApiUrls.getModifyUserInfoUrl(account);
        }else{
            return null;
        }
    }

    @Override
    public ResponseParser createResponse() {
        ResponseParser response = new SimpleParser() {
            @Override
            protected void onResult(long result) {
                // pass the updated account details on to the account service
                KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
                // If Router has no KKService registered, the result is dropped. Any code other
                // than 0 or 30001047 also leaves the service untouched.
                if (kkService != null) {
                    if (result == 0) {
                        kkService.updateAccount(account.getAccount(), account.getGender());
                    } else if (result == 30001047L) {
                        // For code 30001047 the name comes from AppSettings.getNickName rather
                        // than from the account, while the gender still comes from the account.
                        kkService.updateAccount(AppSettings.getInstance().getNickName(), account.getGender());
                    }
                }
            }
        };
        response.putExtra("profile", account);
        return response;
    }

    @Override
    public int getTaskId() {
        return 10005002;
    }
}
