package com.alibaba.sdk.android.httpdns;

import android.content.Context;

/**
 * Stand-in for Alibaba HTTPDNS's entry point (HttpDns): one resolver for the process.
 */
public class HttpDns {

    private static HttpDnsService service;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
