/*
 * Shows a title and HTML-formatted text from string resources. The resource ids come from the
 * intent extras "resTitleId" and "resId", with the agreement title and text as defaults.
 */
package com.galmeto.kk.account;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.OrderedListTagHandler;
import com.galmeto.kkcommon.util.RemarkReporter;

/**
 * 服务协议
 */

public class ServiceAgreementActivity extends BaseActivity {

    private final static String TAG = ServiceAgreementActivity.class.getSimpleName();
    /**
     * These defaults are overwritten in onCreate by the intent extras, which fall back to the same
     * values.
     */
    int titleResId = R.string.kk_meshow_agreement_title;
    int contentResId = R.string.service_agreement;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_service_agreement);

        titleResId = getIntent().getIntExtra("resTitleId", R.string.kk_meshow_agreement_title);
        contentResId = getIntent().getIntExtra("resId", R.string.service_agreement);
        initViews();

    }

    private void initViews() {
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A page event is reported before the back button finishes the screen.
                RemarkReporter.insertNormalPage(ServiceAgreementActivity.this, "58", "98");
                finish();
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.kk_title_text)).setText(titleResId);
        TextView v = (TextView) findViewById(R.id.textView);
        // Tags that Html.fromHtml does not handle itself are passed to OrderedListTagHandler.
        v.setText(Html.fromHtml(getString(contentResId), null, (new OrderedListTagHandler())));
    }

    @Override
    protected void onResume() {
        // The page name is set before super.onResume runs.
        BaseActivityCallback.pageName = "58";
        super.onResume();
    }
}
