/*
 * An HTTP task that fetches profile data for one user id, logs the built URL at verbose level and
 * parses the reply into a new UserListResult. The constructor turns on the inherited needsRetry
 * flag.
 */
package com.galmeto.bangim.app.common.model;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.Logger;

public class UserInfoReq extends HttpTask {

    private long userId;

    @Override
    public ResponseParser createResponse() {
        return createResult();
    }

    public UserInfoReq(long userId, ResultCallback<UserListResult> resultCallback) {
        super(resultCallback);
        this.userId = userId;
        needsRetry = true;

    }

    @Override
    public String getUrl() {
        String url = ImUrls.getUserInfoUrl(userId);
        Logger.verbose("ImUserinfoTask", "url = " + url);
        return url;
    }

    @Override
    public int getTaskId() {
        return 50001010;
    }

    public UserListResult createResult() {
        return new UserListResult();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at the user id, so two requests for the same user match whatever
        // else differs.
        return obj != null && obj instanceof UserInfoReq && ((UserInfoReq) obj).userId == this.userId;
    }
}
