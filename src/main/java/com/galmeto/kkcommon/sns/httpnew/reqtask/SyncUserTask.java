package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.SilentHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;

/**
 * Reports the user's online status. fromTimer is true when the minute timer sends it and false
 * right after a login; timer runs do not replace a queued login run.
 */
public class SyncUserTask extends SilentHttpTask<SimpleParser> {
    private final boolean fromTimer;

    public SyncUserTask(boolean fromTimer) {
        super();
        this.fromTimer = fromTimer;
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildUserStatusUrl();
    }

    @Override
    public SimpleParser createResponse() {
        return new SimpleParser();
    }

    @Override
    public int getTaskId() {
        return 10001025;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        return fromTimer == ((SyncUserTask) o).fromTimer;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (fromTimer ? 1 : 0);
    }
}
