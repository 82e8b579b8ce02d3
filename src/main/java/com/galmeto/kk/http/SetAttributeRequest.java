/*
 * Sends an int type and a String value through SnsApiUrls.getSavePhotoUrl and reads the reply with
 * a SimpleParser.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class SetAttributeRequest extends ToastHttpTask {

    private int type;
    private String value;

    @Override
    public ResponseParser createResponse() {
        return createSetAttributeResponse();
    }


    /**
     * Takes type and value before the callback, the reverse of the order SaveUserProfileRequest
     * uses.
     */
    public SetAttributeRequest(Context context, int type, String value,ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.type = type;
        this.value = value;
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getSavePhotoUrl(type, value);
    }


    public SimpleParser createSetAttributeResponse() {
        // New parser on each call, with no subclass.
        return new SimpleParser();
    }


    @Override
    public int getTaskId() {
        // Fixed id, distinct from the other request classes here.
        return 10004002;
    }


    @Override
    public boolean isAsync() {
        return true;
    }

}
