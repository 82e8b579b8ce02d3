package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ErrorCode;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.CloneableRoomState;

/**
 * Reloads the logged-in user's own info and saves it as the stored profile. Errors stay silent, since
 * it runs in the background after login and on the minute timer.
 */
public class RefreshTask extends SilentHttpTask<UserProfileParser> {
    public RefreshTask() {
        super();
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserInfoUrl();
    }

    @Override
    public UserProfileParser createResponse() {
        return new UserProfileParser(true) {
            @Override
            protected void onParsed(CloneableRoomState user) {
                CommonSetting.getInstance().saveMyProfile(user);
            }
        };
    }

    @Override
    public int getTaskId() {
        return ErrorCode.USER_INFO;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
