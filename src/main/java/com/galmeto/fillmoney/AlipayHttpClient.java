package com.galmeto.fillmoney;

import android.content.Context;

/**
 * Stand-in for the Alipay plug-in server: nothing is sent over the network. Every post is
 * answered with an empty JSON object, so the plug-in helper finds no update to install.
 */
public class AlipayHttpClient {

    private final Context context;

    public AlipayHttpClient(Context context) {
        this.context = context;
    }

    public String post(String msg, String url) {
        return "{}";
    }
}
