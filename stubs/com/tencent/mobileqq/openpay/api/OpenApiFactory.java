package com.tencent.mobileqq.openpay.api;

import android.content.Context;

/**
 * Stand-in for QQ wallet's API factory (OpenApiFactory). QQ wallet payment is not available
 * here: the API reports QQ as not installed and supporting nothing, so no payment is made.
 */
public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return false;
            }
        };
    }
}
