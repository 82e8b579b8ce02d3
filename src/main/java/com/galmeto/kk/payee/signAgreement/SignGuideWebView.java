/*
 * Fills in the page address from the sign_url extra when the intent has no WEB_URL, before
 * super.onCreate runs. If both extras are set, WEB_URL is kept; if neither is set, the intent is
 * left unchanged.
 */
package com.galmeto.kk.payee.signAgreement;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.widget.ActionWebview;

/**
 * 签约引导页：展示签约说明页（ActionWebview.url），没有说明页时直接打开电子合同签署地址 sign_url
 */
public class SignGuideWebView extends ActionWebview {

    public static final String KEY_SIGN_URL = "sign_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String signUrl = getIntent().getStringExtra(KEY_SIGN_URL);
        if (TextUtils.isEmpty(getIntent().getStringExtra(WEB_URL)) && !TextUtils.isEmpty(signUrl)) {
            getIntent().putExtra(WEB_URL, signUrl);
        }
        super.onCreate(savedInstanceState);
    }
}
