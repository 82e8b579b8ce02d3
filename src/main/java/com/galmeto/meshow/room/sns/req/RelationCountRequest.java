/*
 * Calls HttpRequestUrls.buildLevelUpgradeUrl from the common library, not SnsApiUrls, with two
 * user ids, and parses the reply with a SimpleParser.
 */
package com.galmeto.meshow.room.sns.req;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

public class RelationCountRequest extends ToastHttpTask {
    private long userId;
    private long targetId;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    /**
     * Only the callback is passed to super; no Context is given.
     */
    public RelationCountRequest(long userId, long targetId,
            ResultCallback<SimpleParser> resultCallback) {
        super(resultCallback);
        this.userId = userId;
        this.targetId = targetId;
    }

    @Override
    public String getUrl() {
        // userId comes first and targetId second, matching the constructor's argument order.
        return HttpRequestUrls.buildLevelUpgradeUrl(userId, targetId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 52010902;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
