/*
 * Builds the request for one room's guard list. The room id and list type given to the constructor
 * go into the guard-status URL. A new GuardRankParser reads each reply, and the task runs async
 * under its own task id. equals and hashCode add roomId and type on top of the inherited
 * comparison, so two requests differ when either field differs.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.GuardRankParser;

/**
 * Loads the guard ranking of a room; type picks the list (1 the current guards).
 */
public class GuardRankRequest extends HttpTask<GuardRankParser> {
    private long roomId;
    private int type;

    public GuardRankRequest(Context context, long roomId, int type, ResultCallback<GuardRankParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getGuardStatusUrl(roomId, type);
    }

    @Override
    public GuardRankParser createResponse() {
        return new GuardRankParser();
    }

    @Override
    public int getTaskId() {
        return 20031004;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * Equal only when the inherited equals agrees, the classes match, and both roomId and type are
     * the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!super.equals(o) || getClass() != o.getClass())
            return false;
        GuardRankRequest other = (GuardRankRequest) o;
        return roomId == other.roomId && type == other.type;
    }

    @Override
    public int hashCode() {
        // Follows the same order as equals: the super hash, then roomId folded to an int by XOR of
        // its two halves, then type. For super hash h, roomId 5 and type 1 this gives
        // 31*(31*h+5)+1.
        return 31 * (31 * super.hashCode() + (int) (roomId ^ (roomId >>> 32))) + type;
    }
}
