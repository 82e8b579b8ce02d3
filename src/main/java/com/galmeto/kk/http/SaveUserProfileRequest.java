/*
 * Sends a key, a value, an int type and a DeviceInfo through SnsApiUrls.getFeedbackUrl and reads
 * the reply with a SimpleParser.
 */
package com.galmeto.kk.http;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class SaveUserProfileRequest extends ToastHttpTask {

    private String key;
    private String value;
    private int type;
    /**
     * Holds the DeviceInfo passed as deviceInfo; only the reference is stored, so changes to that
     * object before getUrl runs show up in the URL.
     */
    private DeviceInfo extra;

    public SaveUserProfileRequest(Context context, ResultCallback<SimpleParser> callback, String key, String value, int type, DeviceInfo deviceInfo) {
        super(context, callback);
        this.key = key;
        this.value = value;
        this.type = type;
        this.extra = deviceInfo;
    }


    @Override
    public int getTaskId() {
        return 10007001;
    }


    public SimpleParser createSaveResponse() {
        // New parser on each call from createResponse.
        return new SimpleParser();
    }

    @Override
    public String getUrl() {
        // All four fields go to the URL builder as stored, in the order key, value, type, extra.
        return SnsApiUrls.getFeedbackUrl(key, value,type, extra);
    }


    @Override
    public ResponseParser createResponse() {
        return createSaveResponse();
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
