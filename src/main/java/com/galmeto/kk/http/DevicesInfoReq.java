/*
 * Uploads a DeviceInfo to the device-info URL and, when the server accepts it, records in
 * AppSettings that it was sent and which IP version it reported.
 */
package com.galmeto.kk.http;

import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsApiUrls;

public class DevicesInfoReq extends HttpTask {
    DeviceInfo deviceInfo;

    public DevicesInfoReq(DeviceInfo deviceInfo) {
        super();
        this.deviceInfo = deviceInfo;

    }

    @Override
    public String getUrl() {
        return SnsApiUrls.getDeviceInfoUrl(deviceInfo);
    }

    public SimpleParser newParser() {
        return new SimpleParser() {
            @Override
            public long parse(String json) {
                // The base parse runs first, so getCode reflects this response before it is
                // checked.
                long rc = super.parse(json);

                if (getCode() == 0) {
                    Logger.info(logTag, "sendDevicesInfoEx success,rc=" + getCode());
                    // Only code 0 marks the info as sent; any other code logs an error and leaves
                    // the settings unchanged.
                    AppSettings.getInstance().setDeviceInfoSent(true);
                    AppSettings.getInstance().setIpVersion(deviceInfo.ipVersion);
                } else {
                    Logger.error(logTag, "sendDevicesInfoEx failed,rc=" + getCode());
                }
                // The base parse's return value passes through unchanged.
                return rc;
            }
        };

    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 10007003;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
