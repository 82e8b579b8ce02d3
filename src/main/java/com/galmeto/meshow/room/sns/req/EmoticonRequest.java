/*
 * Keeps a page index and a count from the constructor, builds the activity list URL from them and
 * reads each reply with a new EmoticonInfoParser under task id 50002004; the Context goes to the
 * HttpTask base.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.EmoticonInfoParser;

/**
 * Loads one page of the activity emoticons and the activity they belong to: count emoticons of
 * page pageIndex.
 */
public class EmoticonRequest extends HttpTask<EmoticonInfoParser> {

    private int pageIndex;
    private int count;

    public EmoticonRequest(Context context, int pageIndex, int count, ResultCallback<EmoticonInfoParser> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // The first argument is always 0, so only pageIndex and count vary between requests.
        return SnsApiUrls.getActivityListUrl(0, pageIndex, count);
    }

    @Override
    public EmoticonInfoParser createResponse() {
        return new EmoticonInfoParser();
    }

    @Override
    public int getTaskId() {
        return 50002004;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
