/*
 * Fetches story bind information, with no parameters, from SnsApiUrls.getStoryBindInfoUrl and
 * parses it into StoryBindInfo. It extends HttpTask directly rather than ToastHttpTask, unlike
 * most request classes here.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kk.struct.StoryBindInfo;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class GetStoryBindInfoRequest extends HttpTask {

    public GetStoryBindInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public int getTaskId() {
        return 51011603;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getStoryBindInfoUrl();
    }

    @Override
    public ResponseParser createResponse() {
        return createStoryBindInfoParser();
    }

    public GenericParser<StoryBindInfo> createStoryBindInfoParser() {
        // Empty anonymous subclass, so StoryBindInfo stays in the generic superclass instead of
        // being erased.
        return new GenericParser<StoryBindInfo>() {
        };
    }
}
