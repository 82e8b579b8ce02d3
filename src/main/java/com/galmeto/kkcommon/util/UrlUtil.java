package com.galmeto.kkcommon.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Url rewriting for stream addresses.
 */
public class UrlUtil {

    /**
     * url with its host replaced by host (a "host" or "host:port" rule). With keepPort the port of
     * url is kept when the rule has none. Returns "" when either is empty or url has no host.
     */
    public static String rewriteHost(String host, String url, boolean keepPort) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getHost())) {
            return "";
        }
        String authority = host;
        if (keepPort && !host.contains(":") && uri.getPort() > 0) {
            authority = host + ":" + uri.getPort();
        }
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
