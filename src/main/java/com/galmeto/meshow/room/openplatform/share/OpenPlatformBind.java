/*
 * Hosts a WebView that loads the authorization page of the SharePlatform passed in the launching
 * intent, then watches its navigation. Cookies are cleared first, a progress dialog covers the
 * load, and the chrome client hides the dialog at 100% progress. Any navigation whose URL begins
 * with the platform's redirect prefix is kept out of the WebView and handed to handleRedirect, and
 * the dialog closes when that call returns true. If the intent carries no platform, the activity
 * shows a failure toast and finishes.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 使用第三方平台授权的页面
 */
public class OpenPlatformBind extends BaseActivity {
	public static final String TAG = OpenPlatformBind.class.getSimpleName();

	private WebView webView;
	private SharePlatform platform;
	private ProgressDialog progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView; Android throws if the content has
		// already been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kk_meshow_openplatform_bind);

		progressDialog = new ProgressDialog(OpenPlatformBind.this);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getString(R.string.kk_loading));
		progressDialog.show();

		webView = (WebView)findViewById(R.id.webview);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		CookieSyncManager.createInstance(OpenPlatformBind.this);
		// Wiping all cookies ensures no earlier session cookie reaches the provider's login page.
		CookieManager.getInstance().removeAllCookie();

		webView.setWebViewClient(new PlatformWebViewClient());
		webView.setWebChromeClient(new PlatformChromeClient());

		platform = (SharePlatform)getIntent().getSerializableExtra("com.galmeto.meshow.room.openplatform.share.platform");
		// Without a platform nothing can be loaded, so the activity stops here; the dialog already
		// shown is dismissed in onDestroy.
		if(platform == null){
			CommonUtil.showToast(this, R.string.kk_init_failed);
			finish();
			return;
		}

		webView.loadUrl(platform.getAuthUrl(this));
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private class PlatformChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			onBackPressed();
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Logger.info(TAG, "onProgressChanged->" + newProgress);
			// Only full progress hides the dialog; intermediate values are only logged.
			if(newProgress == 100){
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	private class PlatformWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.info(TAG, "shouldOverrideUrlLoading->" + url);
			boolean overriden;
			// A matching redirect returns true, so the WebView never loads it. The dialog is shown
			// again while handleRedirect runs and is dismissed only when that call returns true;
			// otherwise it stays up.
			if(url.startsWith(platform.getRedirectPrefix())){
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(getString(R.string.kk_loading));
				}
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}

				Logger.info(TAG, "login complete and try to get uid->" + url);
				if(platform.handleRedirect(OpenPlatformBind.this, url)){
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

				overriden = true;
			}
			else{
				// Any other URL falls through to the default behaviour, which lets the WebView
				// load it itself.
				overriden = super.shouldOverrideUrlLoading(view, url);
			}
			return overriden;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug(TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling refuses to load a page with a certificate error instead of going on past
			// it.
			handler.cancel();
		}
	}
}
