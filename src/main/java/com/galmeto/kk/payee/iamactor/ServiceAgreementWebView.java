/*
 * Shows the service company's agreement page and, once the user confirms, signs it with the server
 * and sends the user on to withdrawal or ID verification. The withdrawal, verification and
 * bank-card records arrive as serializable extras keyed by their simple class names; they are only
 * forwarded, never reloaded. The page and confirm button stay hidden while the page loads and the
 * progress callback reveals them. After an SSL error they stay hidden for the rest of the screen's
 * life.
 */
package com.galmeto.kk.payee.iamactor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.SignServiceCompanyRequest;
import com.galmeto.kk.payee.cash.WithdrawCashActivity;
import com.galmeto.kk.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.kk.struct.ActorWithdrawInfo;
import com.galmeto.kk.struct.SignServiceCompany;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.struct.UserBindBankCardInfo;

public class ServiceAgreementWebView extends BaseActivity implements View.OnClickListener {

    private static final String logTag = ServiceAgreementWebView.class.getSimpleName();

    private UserBindBankCardInfo bankCardInfo;

    private TextView companyNameView;
    private WebView agreementWebView;
    private Button confirmButton;
    private AnimProgressBar loadingProgress;

    private ActorWithdrawInfo withdrawInfo;
    private UserVerifyInfo verifyInfo;
    /**
     * Set only by the SSL error callback and never cleared. The progress callback checks it so
     * that no later progress report can reveal the page or enable signing.
     */
    private boolean sslErrorReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_activity_service_agreement_webview);

        withdrawInfo = (ActorWithdrawInfo) getIntent().getSerializableExtra(ActorWithdrawInfo.class.getSimpleName());
        verifyInfo = (UserVerifyInfo) getIntent().getSerializableExtra(UserVerifyInfo.class.getSimpleName());
        bankCardInfo = (UserBindBankCardInfo) getIntent().getSerializableExtra(UserBindBankCardInfo.class.getSimpleName());

        initWebView();
    }

    private void initWebView() {

        findViewById(R.id.close_btn).setOnClickListener(this);
        loadingProgress = (AnimProgressBar) findViewById(R.id.kk_service_agreement_loading_progress);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.showLoading();
        companyNameView = (TextView) findViewById(R.id.kk_service_company_name_text);
        agreementWebView = (WebView) findViewById(R.id.kk_sg_webview);
        confirmButton = (Button) findViewById(R.id.kk_sg_btn);
        // The confirm button starts hidden and disabled; only a load that reaches 100 percent
        // without an SSL error turns it on.
        confirmButton.setVisibility(View.GONE);
        confirmButton.setEnabled(false);

        // Without a withdrawal record nothing is loaded and the confirm listener is never set. The
        // button then stays inert, so onClick never sends the signing request with a null
        // withdrawInfo.
        if (withdrawInfo != null){
            if (!TextUtils.isEmpty(withdrawInfo.serviceCompanyName)) {
                companyNameView.setText(getString(R.string.kk_service_agreement_webview_tip, withdrawInfo.serviceCompanyName));
            }

            // setMixedContentMode exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                agreementWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            agreementWebView.getSettings().setUseWideViewPort(true);
            agreementWebView.getSettings().setLoadWithOverviewMode(true);
            agreementWebView.getSettings().setBuiltInZoomControls(false);
            agreementWebView.getSettings().setSupportZoom(true);
            agreementWebView.setWebViewClient(new AgreementWebViewClient());
            agreementWebView.setWebChromeClient(new ProgressWebChromeClient());
            agreementWebView.loadUrl(ServerUrl.SERVICE_AGREEMENT.getUrl());

            confirmButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kk_sg_btn) {

            // Signs using the company id from the withdrawal record. Only a successful response
            // whose signResult is true moves on; any other outcome leaves the user on this page
            // with no message.
            TaskQueue.getInstance().add(new SignServiceCompanyRequest(this, withdrawInfo.serviceCompanyId, (ResultCallback<GenericParser<SignServiceCompany>>) parser -> {
                if (parser.isSuccess() && parser.getData().signResult) {
                    goToNextStep();
                }
            }));

        } else if (v.getId() == R.id.close_btn) {

            finish();
        }
    }

    private void goToNextStep() {

        // Both records are needed; if either is missing, confirming has no visible effect and the
        // screen stays open.
        if (verifyInfo != null && withdrawInfo != null) {

            switch (verifyInfo.idPicStatus) {
                // A verified ID (status 2) goes straight to the cash screen with the same extras
                // IamActorActivity uses, while any other status opens the ID result screen. This
                // activity finishes in both cases, so Back returns to the actor screen.
                case 2:
                    Intent nextIntent = new Intent(this, WithdrawCashActivity.class);
                    nextIntent.putExtra("cardinfo", bankCardInfo);
                    nextIntent.putExtra("totalcash", withdrawInfo.kBeans);
                    nextIntent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
                    startActivity(nextIntent);

                    finish();
                    break;

                default:
                    Intent intent = new Intent(this, VerifyIdCardResultActivity.class);
                    intent.putExtra("status", verifyInfo.idPicStatus);
                    startActivity(intent);

                    finish();
                    break;
            }
        }
    }

    private class AgreementWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info(logTag, "onPageStarted...");

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(logTag, "shouldOverrideUrlLoading... url = " + url);

            // Returning false lets the WebView load every link itself; the URL is only logged.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.info(logTag, "onReceivedSslError...");

            // Hiding the view and cancelling the handler stop the load, and the flag makes later
            // progress callbacks skip all visibility changes.
            sslErrorReceived = true;
            view.setVisibility(View.GONE);
            handler.cancel();
        }

    }

    private class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.info(logTag, "onProgressChanged... newProgress = " + newProgress);

            // After a certificate error the page stays hidden and signing stays disabled.
            if (sslErrorReceived) {
                super.onProgressChanged(view, newProgress);
                return;
            }

            // The page shows from progress 74 on and is hidden below it, so a new load hides it
            // again until it reaches that point.
            if (newProgress >= 74) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

            // Only full progress removes the loading indicator and makes the confirm button
            // visible and enabled.
            if (newProgress == 100) {
                loadingProgress.hideAll();
                loadingProgress.setVisibility(View.GONE);
                agreementWebView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(true);
            }

            super.onProgressChanged(view, newProgress);
        }
    }
}
