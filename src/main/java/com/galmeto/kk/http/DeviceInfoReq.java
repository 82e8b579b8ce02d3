/*
 * Builds an ad request URL from device, display, network and app details plus the channel, and
 * parses the reply with DataListParser for the callback. All the work happens in getUrl, so values
 * are read when the URL is requested, not when the task is built.
 */
package com.galmeto.kk.http;

import android.content.Context;
import android.os.Build;

import com.galmeto.kk.http.parser.DataListParser;
import com.galmeto.kk.struct.AdRequestParams;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.galmeto.kkcommon.util.Md5Utils;

/**
 * 广告请求
 */
public class DeviceInfoReq extends ToastHttpTask {

    private int channel;
    private String userAgent;
    private Context context;

    public DeviceInfoReq(Context context, int channel, String userAgent, ResultCallback<DataListParser> callback) {
        super(context, callback);
        this.context = context;
        this.channel = channel;
        this.userAgent = userAgent;
    }

    @Override
    public String getUrl() {
        return buildAdRequestUrl();
    }

    private String buildAdRequestUrl() {
        AdRequestParams requestParams = new AdRequestParams();
        requestParams.appId = "YOUR_AD_APP_ID";
        // Channels 2 and 4 each pick their own ad unit; any other channel sends an empty unit id.
        // The channel also goes out as postType.
        if (channel == 2) {
            requestParams.adUnitId = "YOUR_AD_UNIT_ID_2";
        } else if (channel == 4) {
            requestParams.adUnitId = "YOUR_AD_UNIT_ID_4";
        } else {
            requestParams.adUnitId = "";
        }
        try {
            // The app label is URL-encoded twice, e.g. "a b" becomes "a+b" and then "a%2Bb"; if
            // UTF-8 were unsupported the name would be empty.
            requestParams.appName = URLEncoder.encode(URLEncoder.encode(CommonUtil.getAppLabel(context), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            requestParams.appName = "";
        }
        requestParams.appVersion = CommonUtil.getVersionName(context);
        requestParams.networkType = CommonUtil.getNetworkTypeName(context);
        requestParams.requestType = "2";
        requestParams.postCount = "1";
        requestParams.postType = channel;
        requestParams.adPid = "1";
        requestParams.supportDeeplink = 1;
        // Density and pixel size come from the current display metrics, e.g. a density of 3.0 is
        // sent as "3.0".
        requestParams.density = String.valueOf(context.getResources().getDisplayMetrics().density);
        requestParams.displayWidth = String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
        requestParams.displayHeight = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
        requestParams.orientation = "0";
        requestParams.brokerType = "0";
        requestParams.userAgent = userAgent;
        requestParams.useGzip = false;
        requestParams.osVersion = android.os.Build.VERSION.RELEASE;
        requestParams.brand = android.os.Build.BRAND;
        requestParams.model = android.os.Build.MODEL;
        // The device id is not sent as is: a fixed suffix is appended and the MD5 hash of that
        // string goes out.
        requestParams.imei = Md5Utils.md5(CommonUtil.getDeviceId() + "KK");
        requestParams.deviceId = CommonUtil.getAndroidId(context);
        // The query is the params' toString with spaces replaced by %20, appended to a fixed
        // endpoint and passed through ServerUrl.pointAt.
        return ServerUrl.pointAt("http://i.topjoycloud.com:9638/zgapi-outservice2/request?" + requestParams.toString().replace(" ", "%20"));
    }

    public DataListParser newParser() {
        return new DataListParser();
    }

    @Override
    public ResponseParser createResponse() {
        return newParser();
    }

    @Override
    public int getTaskId() {
        return 5001;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
