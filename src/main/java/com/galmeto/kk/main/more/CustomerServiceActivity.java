/*
 * Opens the contact-us page in the shared web view screen, writing its address and title into the
 * launching intent before super.onCreate runs.
 */
package com.galmeto.kk.main.more;

import android.os.Bundle;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.widget.ActionWebview;

/**
 * 联系客服：打开“联系我们”页面
 */
public class CustomerServiceActivity extends ActionWebview {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(WEB_URL, ServerUrl.CONTACT_US_URL.getUrl());
        getIntent().putExtra(WEB_TITLE, getString(R.string.kk_customer_service_center_title));
        super.onCreate(savedInstanceState);
    }
}
