/*
 * Sends a game invite with a name, the logged-in account id from AppSettings and two ids, and
 * parses the reply with BoxResultParser. It extends HttpTask and takes a Context and a callback.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.BoxResultParser;

public class UserRelationRequest extends HttpTask {
    /**
     * from and to are passed to getGameInviteUrl after the name and account id, in that order.
     */
    long from;
    long to;
    String name;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    public UserRelationRequest(Context context, String name, long from, long to, ResultCallback<BoxResultParser> resultCallback) {
        super(context, resultCallback);
        this.name = name;
        this.from = from;
        this.to = to;
    }

    @Override
    public String getUrl() {
        // The account id is read from AppSettings each time getUrl runs, not when the request is
        // constructed.
        return SnsApiUrls.getGameInviteUrl(name, AppSettings.getInstance().getLoginAccountId(), from, to);
    }

    public BoxResultParser createParser() {
        return new BoxResultParser();
    }

    @Override
    public int getTaskId() {
        return 86000054;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

}
