/*
 * Sends a room message for a user with a name and type and parses the reply with MoneyParser.
 * Result codes 0 and 20020002 both count as success. equals and hashCode extend the base
 * comparison with type, userId and name, and both handle a null name.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.MoneyParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class TaskRequest extends ToastHttpTask {

    private long    userId;
    private String  name;
    private int     type;

    public TaskRequest(Context context, long userId, String name, int type,
            ResultCallback<MoneyParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getSendRoomMessageUrl(userId, name, type);
    }

    @Override
    public ResponseParser createResponse() {
        return new MoneyParser();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 20000002;
    }


    @Override
    public long[] getSuccessCodes() {
        return new long[]{0,20020002};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TaskRequest that = (TaskRequest) o;

        // A null name equals only another null name.
        return type == that.type && userId == that.userId && (name != null ? name.equals(that.name) : that.name == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Casting keeps only the low 32 bits of userId. For example, 0x1_00000005 becomes 5. Equal
        // ids still give equal hashes, so this stays consistent with equals.
        result = 31 * result + (int) userId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
