/*
 * Fetches one page of a user's props via getPropOperateUrl and parses it into UserAssetInfo. The
 * parser's onParsed hook adds the response's pathPrefix to each prop's image URLs before the data
 * is used.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserAssetInfo;

public class UserAssetRequest extends ToastHttpTask {
    private long    userId;
    private int     pageIndex;
    private int     pageSize;

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    /**
     * userId, pageIndex and pageSize are stored and read only by getUrl.
     */
    public UserAssetRequest(Context context, long userId, int pageIndex, int pageSize, ResultCallback<GenericParser<UserAssetInfo>> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getPropOperateUrl(userId, pageIndex, pageSize);
    }

    public GenericParser<UserAssetInfo> createParser() {
        return new GenericParser<UserAssetInfo>() {

            @Override
            protected void onParsed(UserAssetInfo response) {
                // prop image urls come back relative to pathPrefix
                if (!TextUtils.isEmpty(response.pathPrefix) && response.userPropList != null) {
                    for (Prop prop : response.userPropList){
                        prop.app_largeUrl = response.pathPrefix + prop.app_largeUrl;
                        prop.smallUrl = response.pathPrefix + prop.smallUrl;
                    }
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 51011304;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
