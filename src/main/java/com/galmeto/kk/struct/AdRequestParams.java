/*
 * Ad request parameters held in public fields. toString turns them into one query string of
 * key=value pairs joined with "&" in a fixed order, with no trailing separator. Defaults cover OS
 * name, device type, gzip, post type and the network identity fields, so only the rest need
 * filling. urlEncode escapes the two free-text fields.
 */
package com.galmeto.kk.struct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdRequestParams {
    public String appId;               /* App的ID */
    public String adUnitId;            /* 广告位ID */
    public String appName;             /* App的名称 */
    public String appVersion;          /* App的版本 */
    public String networkType;         /* 网络连接类型 */
    public String requestType;         /* 请求类型 */
    public String postCount;           /* 当前批次的顺序 */
    /**
     * Defaults to 2 and is written under the key "post".
     */
    public int postType = 2;
    public String adPid;
    public String adSid;
    public int supportDeeplink;        /* 是否支持Deeplink */
    public String density;             /* 屏幕像素密度 */
    public String displayWidth;        /* 可以显示的宽 */
    public String displayHeight;       /* 可以显示的高 */
    public String orientation;         /* 屏幕方向 */
    public String brokerType;
    public String userAgent;           /* userAgent */
    /**
     * Written as "true" or "false" under usegzip.
     */
    public boolean useGzip = false;    /* 是否使用http gzip */
    public String osVersion = null;    /* 系统版本 */
    public String brand = null;        /* 品牌 */
    public String model = null;        /* 型号 */
    public String osName = "Android";  /* 操作系统的名称 */
    public String deviceType = "0";    /* 设备类型 */
    public String imei = null;         /* imei */
    public String macAddress = "00:00:00:00:00:00"; /* mac地址 */
    public String ipAddress = "1.1.1.1"; /* ip地址 */
    public String carrier = "-1";      /* 运营商 */
    public String deviceId = null;     /* 手机deviceId */

    @Override
    public String toString() {
        // Only appName and userAgent are URL-encoded. Other values go in raw, and a null field prints as the text
        // "null".
        String params = "appid=" + this.appId + "&";
        // Keys are short wire names. For example, appId "a1", adUnitId "u2" and appName "My App"
        // start the output as "appid=a1&adunitid=u2&appn=My+App&".
        params = params + "adunitid=" + this.adUnitId + "&";
        params = params + "appn=" + urlEncode(this.appName) + "&";
        params = params + "appv=" + this.appVersion + "&";
        params = params + "nt=" + this.networkType + "&";
        params = params + "reqt=" + this.requestType + "&";
        params = params + "postcnt=" + this.postCount + "&";
        params = params + "post=" + this.postType + "&";
        params = params + "ad_pid=" + this.adPid + "&";
        params = params + "ad_sid=" + this.adSid + "&";
        params = params + "is_support_deeplink=" + this.supportDeeplink + "&";
        params = params + "density=" + this.density + "&";
        params = params + "dvw=" + this.displayWidth + "&";
        params = params + "dvh=" + this.displayHeight + "&";
        params = params + "orientation=" + this.orientation + "&";
        params = params + "brk=" + this.brokerType + "&";
        params = params + "ua=" + urlEncode(this.userAgent) + "&";
        params = params + "usegzip=" + this.useGzip + "&";
        params = params + "ovs=" + this.osVersion + "&";
        params = params + "brd=" + this.brand + "&";
        params = params + "md=" + this.model + "&";
        params = params + "os=" + this.osName + "&";
        params = params + "devicetype=" + this.deviceType + "&";
        params = params + "im=" + this.imei + "&";
        params = params + "mc=" + this.macAddress + "&";
        params = params + "ip=" + this.ipAddress + "&";
        params = params + "carrier=" + this.carrier + "&";
        params = params + "deviceid=" + this.deviceId;
        return params;
    }

    /**
     * Returns null for null input. Otherwise it applies URLEncoder with UTF-8, so spaces become
     * "+" and reserved characters become %XX escapes.
     */
    public static String urlEncode(String s) {
        String re = null;

        try {
            if(s != null) {
                re = new String(s.getBytes(), "UTF-8");
                re = URLEncoder.encode(re, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }

        return re;
    }
}
