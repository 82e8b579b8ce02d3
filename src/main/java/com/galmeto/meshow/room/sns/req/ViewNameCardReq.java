/*
 * Fetches a user's home profile from SnsApiUrls.getUserHomeUrl and parses it with a
 * UserProfileParser subclass. When the parsed profile belongs to the signed-in user, as judged by
 * AppSettings.isMe, that profile is saved through AppSettings as a side effect. equals and
 * hashCode cover userId and forceRefresh on top of the parent's result.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class ViewNameCardReq extends ToastHttpTask {

    /**
     * Boxed Long, so it may be null; equals and hashCode below handle the null case explicitly.
     */
    private Long userId;
    /**
     * Compared in equality but not used in the URL, so two tasks for the same user differ only
     * when this flag differs.
     */
    private boolean forceRefresh;

    public ViewNameCardReq(Context context,Long userId, boolean forceRefresh, ResultCallback<UserProfileParser> q) {
        super(context, q);
        this.forceRefresh = forceRefresh;
        this.userId = userId;
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        ViewNameCardReq that = (ViewNameCardReq) o1;
        // Null-safe comparison of the boxed ids: two null ids are equal, and a null id never
        // equals a non-null one.
        return forceRefresh == that.forceRefresh && !(userId != null ? !userId.equals(that.userId) : that.userId != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null id hashes to 0, consistent with equals treating two nulls as equal.
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (forceRefresh ? 1 : 0);
        return result;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUserHomeUrl(userId);
    }

    @Override
    public int getTaskId() {
        return 10005001;
    }

    public UserProfileParser createParser() {
        // The false passed to UserProfileParser is fixed and cannot be changed by callers.
        return new UserProfileParser(false) {
            @Override
            protected void onParsed(CloneableRoomState object) {
                // The save runs only for the user's own profile; profiles of other users are
                // parsed but not stored.
                if (object != null && AppSettings.getInstance().isMe(object.getUserId())) {
                    Logger.info(ViewNameCardReq.this.logTag, "====0723 ViewNameCardReq afterParse saveMyProfile");
                    AppSettings.getInstance().saveMyProfile(object);
                }
            }
        };
    }
}
