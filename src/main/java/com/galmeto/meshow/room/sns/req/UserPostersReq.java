/*
 * Fetches the photo list from SnsApiUrls.getPhotoListUrl and post-processes the parsed UserPosters
 * before the callback sees it. The onParsed hook sets the total from the number of posters
 * actually received and sorts the list in place.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.struct.UserPosters;

import java.util.Collections;

public class UserPostersReq extends ToastHttpTask {

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }

    public UserPostersReq(Context context, ResultCallback q) {
        super(context, q);
    }


    @Override
    public String getUrl() {
        return SnsApiUrls.getPhotoListUrl();
    }

    public GenericParser<UserPosters> createParser() {
        return new GenericParser<UserPosters>(){
            @Override
            protected void onParsed(UserPosters object) {
                // A null object, null list or empty list skips both steps, so total keeps whatever
                // value parsing gave it.
                if(object != null && object.posterList != null && object.posterList.size() > 0){
                    // total is overwritten with the received count, e.g. three posters give total
                    // 3 no matter what the server sent.
                    object.total = object.posterList.size();
                    // Sorting uses the poster elements' own Comparable order and changes
                    // posterList in place.
                    Collections.sort(object.posterList);
                }
            }
        };
    }

    @Override
    public int getTaskId() {
        return 10004015;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
