/*
 * Loads a user's virtual ids from SnsApiUrls.getUserStatusUrl and normalises them after parsing.
 * The onParsed hook tags the current validId and every entry of idList as type 3 and maps each
 * isEnable flag to a propState. Equality and hashing depend only on userId on top of the parent's
 * result.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserVirtualIds;

public class UserVirtualIdsReq extends ToastHttpTask {

    private final long userId;
    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (o1 == null || getClass() != o1.getClass()) return false;
        if (!super.equals(o1)) return false;

        UserVirtualIdsReq that = (UserVirtualIdsReq) o1;
        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    public UserVirtualIdsReq(Context context,
                            long userId, ResultCallback<GenericParser<UserVirtualIds>> q) {
        super(context, q);
        this.userId = userId;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getUserStatusUrl(userId);
    }

    public GenericParser<UserVirtualIds> createParser() {
        return new GenericParser<UserVirtualIds>() {
            @Override
            protected void onParsed(UserVirtualIds object) {
                if (object != null) {
                    // validId is handled separately from idList, so it is tagged even when the
                    // list is empty or missing.
                    if(object.validId != null) {
                        object.validId.type = 3;
                        // The mapping is isEnable 1 to propState 2, isEnable 2 to propState 1, and
                        // any other value to 0; e.g. isEnable 5 gives state 0.
                        if(object.validId.isEnable == 1) {
                            object.validId.propState = 2;
                        }else if(object.validId.isEnable == 2){
                            object.validId.propState = 1;
                        }else{
                            object.validId.propState = 0;
                        }
                    }
                    // The same mapping is applied to every non-null entry; null entries are
                    // skipped and left in the list.
                    if(object.idList != null && object.idList.size() > 0) {
                        for(Prop prop:object.idList){
                            if(prop != null) {
                                prop.type = 3;
                                if(prop.isEnable == 1) {
                                    prop.propState = 2;
                                }else if(prop.isEnable == 2){
                                    prop.propState = 1;
                                }else{
                                    prop.propState = 0;
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10005052;
    }
}
