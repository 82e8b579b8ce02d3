/*
 * Requests the device status URL from SnsApiUrls and parses the body with a DeviceListParser,
 * reporting through the supplied ResultCallback. The request has no parameters of its own, so it
 * leaves equals and hashCode to the parent.
 */
package com.galmeto.meshow.room.sns.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.DeviceListParser;

public class ConfigReq extends ToastHttpTask {
    @Override
    public ResponseParser createResponse() {
        // A new DeviceListParser is built on every call, so no parsed state carries over between
        // responses.
        return createParser();
    }

    public ConfigReq(Context context, ResultCallback q) {
        super(context, q);
    }

    public DeviceListParser createParser() {
        return new DeviceListParser();
    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getDeviceStatusUrl();
    }

    @Override
    public int getTaskId() {
        return 50001029;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
