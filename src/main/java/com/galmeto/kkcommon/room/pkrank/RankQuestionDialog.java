/*
 * A dialog that shows the page at ServerUrl.PK_RANK_QUESTION_URL in a WebView, with a close icon
 * that dismisses it. The page starts loading as soon as the dialog is constructed, before show is
 * called.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.ServerUrl;

public class RankQuestionDialog extends Dialog {

    public RankQuestionDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKDialog);
        setContentView(R.layout.kk_pk_rank_question_dialog);
        setupWebView();
    }

    private void setupWebView() {
        WebView webView = findViewById(R.id.web_view);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        // Wide viewport together with overview mode scales the page to fit the dialog's width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The URL is read each time a dialog is built, so every tap on the question icon loads the
        // page afresh.
        String url = ServerUrl.PK_RANK_QUESTION_URL.getUrl();
        webView.loadUrl(url);
        ImageView closeImageView = findViewById(R.id.close);
        // Only the close icon is wired here; any other way of dismissing depends on the dialog's
        // defaults and theme.
        closeImageView.setOnClickListener(view -> {
            dismiss();
        });
    }
}
