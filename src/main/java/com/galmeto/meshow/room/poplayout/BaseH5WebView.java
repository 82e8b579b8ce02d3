/*
 * Shows an H5 page inside a room popup. getBarView inflates the layout once, puts a WebView sized
 * by the subclass's getContentWidth/getContentHeight into it, registers two JavaScript bridges and
 * loads url; later calls reuse the same view and reload it. The bridges let the page read the
 * signed-in user's details as JSON, close the popup through CloseListener, open payment or other
 * pages, and push balance values back into the app. Bridge calls that leave the page set
 * needsRefresh or loginPending, and onResume consumes these to refresh the page or to load the
 * lottery banner through a signed URL. recycle destroys the WebView and drops the content view, so
 * the next getBarView builds everything again.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetEncryptAccountReq;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.struct.EncryptAccount;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.req.GetLotteryInfoReq;
import com.galmeto.meshow.room.struct.LotteryInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseH5WebView implements TitleBar {

    private static final String TAG = BaseH5WebView.class.getSimpleName();

    private Context context;

    private View contentView;

    private RelativeLayout webContainer;
    private WebView webView;

    /**
     * Bound to the looper of the thread that runs the constructor; request results and bridge
     * callbacks post through it so the WebView and listener are driven from that thread.
     */
    private Handler handler;

    /**
     * Set when the page opens payment or another page; onResume then re-reads user params, calls
     * the page's onResume and clears it.
     */
    private boolean needsRefresh;


    /**
     * User fields rebuilt by putUserParams before each load and handed to the page as JSON by
     * getNativeInfo.
     */
    private HashMap<String, String> params;

    /**
     * Set once the login screen is started from the page; onResume then loads the lottery banner
     * and clears it.
     */
    private boolean loginPending;


    private long roomId;
    private String url;


    protected View titleBar;
    protected TextView titleText;

    private ImageView backButton;

    private String title;


    private CloseListener closeListener;


    public BaseH5WebView(Context context, long roomId, CloseListener closeListener) {
        params = new HashMap<>();
        this.context = context;
        this.roomId = roomId;
        handler = new Handler();

        this.closeListener = closeListener;
    }

    @Override
    public View getBarView() {
        // Reuse path: the view already exists, so only the user params are refreshed and the page
        // is reloaded; an empty url skips the reload and leaves the current page as it is.
        if (this.contentView != null) {
            if (webView != null) {
                putUserParams();
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
            return contentView;
        }
        if (context == null) {
            return null;
        }
        // Inflated with no parent, so the caller attaches the returned view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_h5_web_view, null);
        contentView.setFocusable(true);

        titleBar = contentView.findViewById(R.id.h5_web_title);
        backButton = contentView.findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        titleText = contentView.findViewById(R.id.kk_title_text);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // Subclasses can override this to keep the title bar shown; the default hides it.
        hideTitleBar();

        webContainer = contentView.findViewById(R.id.web_rl);
        // Built from the application instance rather than the passed context, and added to web_rl
        // in place of whatever it held.
        webView = new WebView(KKCommonApplication.getInstance());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundResource(R.color.transparent);
        webContainer.removeAllViews();
        webContainer.addView(webView);
        // The cast holds because addView without explicit params gives the child RelativeLayout's
        // default layout params; this local shadows the params field.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        params.width = getContentWidth();
        params.height = getContentHeight();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(params);


        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new H5WebViewClient());
        webView.setWebChromeClient(new WebChromeProgressClient());

        // Pages reach these objects as window.gameAPIJava and window.KKlottery; their annotated
        // methods are called on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new GameApiJsInterface(), "gameAPIJava");
        webView.addJavascriptInterface(new LoginJsInterface(), "KKlottery");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Replaces the software layer set above, so software rendering is kept only where this
        // check fails.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        putUserParams();
        webView.loadUrl(url);
        return contentView;
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds params from CommonSetting on every call, so a key whose value has since become
     * empty disappears. userId is added only for a positive id, and token only when it is
     * non-empty or when RuntimeConfig.alwaysSendToken forces it; the keys put without a check are
     * always present. Example: id 0, an empty token and the flag off give no userId and no token
     * keys.
     */
    private void putUserParams() {

        params.clear();
        if (CommonSetting.getInstance().getSelfId() > 0) {
            params.put("userId", String.valueOf(CommonSetting.getInstance().getSelfId()));
        }
        if (RuntimeConfig.alwaysSendToken || !TextUtils.isEmpty(CommonSetting.getInstance().getToken())) {
            params.put("token", CommonSetting.getInstance().getToken());
        }
        params.put("sex", String.valueOf(CommonSetting.getInstance().getSex()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getAvatarUrl())) {
            params.put("avatarUrl", CommonSetting.getInstance().getAvatarUrl());
        }
        params.put("currentMoney", String.valueOf(CommonSetting.getInstance().getActorStartTime()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName())) {
            params.put("nickName", CommonSetting.getInstance().getNickName());
        }
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNum())) {
            params.put("phoneNumber", CommonSetting.getInstance().getPhoneNum());
        }
        params.put("richLv", String.valueOf(CommonSetting.getInstance().getRichLevel()));
        params.put("vipType", String.valueOf(CommonSetting.getInstance().getFansCount()));
        params.put("isActor", String.valueOf(CommonSetting.getInstance().getUserRankLevel()));
        params.put("appId", String.valueOf(RuntimeConfig.appId));

    }


    /**
     * 生成json格式参数串
     */
    private String buildParamsJson() {
        // Copies each params entry into a flat JSON object; an entry that JSONObject rejects is
        // logged and skipped rather than failing the whole result. Only key names are logged,
        // never values such as the token.
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.info(TAG, "json info keys=" + params.keySet());
        return json.toString();
    }


    private class LoginJsInterface {
        @JavascriptInterface
        public void login() {
            Intent intent;
            // The login screen is looked up by class name at runtime; if that class is absent, the
            // call returns without setting loginPending.
            try {
                intent = new Intent(context, Class.forName("com.galmeto.kk.account.UserLogin"));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            context.startActivity(intent);
            // The next onResume sees this flag and loads the lottery banner with the new
            // credentials.
            loginPending = true;
        }
    }

    /**
     * Asks the server for the lottery info and, on success with data, loads its banner URL through
     * loadSignedUrl; failures and empty results leave the page unchanged.
     */
    public void loadLotteryBanner() {
        TaskQueue.getInstance().add(new GetLotteryInfoReq(context, new ResultCallback<GenericParser<LotteryInfo>>() {
            @Override
            public void onResult(GenericParser<LotteryInfo> result) throws Exception {
                if (result.isSuccess() && result.getData() != null) {
                    loadSignedUrl(result.getData().lotteryBannerUrl);
                }
            }
        }));
    }


    /**
     * Does nothing unless a user is signed in (self id above zero). It fetches an encrypted
     * account and builds a room URL from the given url (not the url field), the encrypted user id
     * and token, and roomId. The load is posted to handler; a result that arrives after recycle
     * finds webView null and is dropped.
     */
    public void loadSignedUrl(String url) {
        if (CommonSetting.getInstance().getSelfId() > 0) {
            TaskQueue.getInstance().add(new GetEncryptAccountReq(context, CommonSetting.getInstance().getSelfId(), CommonSetting.getInstance().getToken(), 1, result -> {
                if (result.isSuccess()) {
                    EncryptAccount encryptAccount = result.getData();
                    if (encryptAccount != null) {
                        String signedUrl = CommonUtil.buildRoomUrl(url, encryptAccount.userId, encryptAccount.token, roomId);
                        if (!TextUtils.isEmpty(signedUrl) && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null) {
                                        webView.loadUrl(signedUrl);
                                    }
                                }
                            });
                        }
                    }
                }
            }));
        }
    }


    /**
     * webview清理，防止泄漏
     */
    @Override
    public void recycle() {
        // Detaches the WebView from its container before destroying it, then nulls webView and
        // contentView so the next getBarView inflates and loads a fresh page. The lock is on the
        // class, so recycles of separate instances never overlap.
        synchronized (BaseH5WebView.class) {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.clearCache(true);
                destroyWebView(webView);
                webView = null;
            }
            contentView = null;
        }
    }


    /**
     * stopLoading runs first and destroy last, because a destroyed WebView must not be called
     * again; any exception is swallowed so that recycle still nulls its fields.
     */
    private void destroyWebView(WebView webView) {
        try {
            webView.stopLoading();
            webView.clearFormData();
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.clearView();
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.freeMemory();
            webView.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        return getContentWidth();
    }

    @Override
    public int getRightTextColor() {
        return getContentHeight();
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.transparent);
    }


    private class WebChromeProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    protected abstract int getContentWidth();

    protected abstract int getContentHeight();

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    private class H5WebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the link; false lets the WebView
            // load the URL itself. Links with the first prefixes go to an external app via
            // ACTION_VIEW and are never loaded here, even when no app handles them. The second
            // group loads normally. Any other link is reloaded only on an own host and dropped
            // otherwise, so a link to another site leaves the current page as it is.
            boolean realReturn = false;
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                realReturn = true;
            } else if (url.contains("alipay.com") || url.startsWith("https://sta-lite.example")) {

            } else {
                // the page's bridges hand out the user's token: only the app's own pages load here
                if (ServerUrl.isOwnHost(url)) {
                    view.loadUrl(url);
                }
                realReturn = true;
            }
            return realReturn;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if ("about:blank".equals(url)) {
                return;
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error instead of proceeding.
            handler.cancel();
        }
    }


    private class GameApiJsInterface {
        /** 获取版本号 **/
        @JavascriptInterface
        public int getVersionCode() {
            return CommonUtil.getVersionCode();
        }

        /** 关闭H5界面 **/
        @JavascriptInterface
        public void closePage() {
            // Bridge calls arrive on a background thread, so the close is posted to handler rather
            // than run here.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (closeListener != null) {
                            closeListener.onClose();
                        }
                    }
                });
            }
        }

        /** 跳转到支付界面 **/
        @JavascriptInterface
        public void startPaymentPage() {
            CommonUtil.openPaymentMethods(context, roomId);
            // Marks the page for refresh, so that on return onResume pushes fresh params and calls
            // the page's onResume.
            needsRefresh = true;
        }

        @JavascriptInterface
        public void startActivityPage(String title, String url) {
            Logger.info(TAG, "startActivityPage title==" + title + ",url==" + url);
            // An empty url is ignored and leaves needsRefresh unchanged.
            if (!TextUtils.isEmpty(url)) {
                JumpBuilder jumpBuilder = new JumpBuilder();
                jumpBuilder.setContext(context).setUrl(url).setTitle(title).start();
                needsRefresh = true;
            }
        }

        @JavascriptInterface
        public void setProperty(String key, String value) {
            // currentMoney must parse as a long; a bad value is logged and nothing is stored or
            // dispatched, and a good value is stored in AppSettings before request 10091 is sent.
            // currentDiamond is forwarded as the raw string, and other keys are ignored.
            if ("currentMoney".equals(key)) {
                try {
                    long enableAsset = Long.valueOf(value);
                    AppSettings.getInstance().setCurrentMoney(enableAsset);
                    RequestDispatcher.getInstance().sendRequest(10091, new Object[0]);
                } catch (Exception ex) {
                    Logger.info(TAG, "js return value error:" + value);
                }

            } else if (key.equals("currentDiamond")) {
                try {
                    RequestDispatcher.getInstance().sendRequest(-65421, new String[]{value});

                } catch (Exception ex) {
                    Logger.info(TAG, "js return value error:" + value);
                }
            }
        }

        /**
         * h5高度
         */
        @JavascriptInterface
        public void setH5Height(float height) {
        }

        /**
         * 直接返回json格式参数
         */
        @JavascriptInterface
        public String getNativeInfo() {
            // Returns null to the page while the user needs to log in, and otherwise the params
            // JSON from the last putUserParams; the log only says whether the data was ready.
            String userInfo = null;
            if (!CommonSetting.getInstance().needsLogin()) {
                userInfo = buildParamsJson();
            }
            Logger.info(TAG, "userInfo==" + (userInfo == null ? "null" : "ready"));
            return userInfo;
        }

    }

    public void onPause() {
    }


    /**
     * The refresh runs only after the page left through a bridge call; the injected script calls a
     * page-defined onResume if one exists and does nothing otherwise. needsRefresh is cleared even
     * with no WebView, while loginPending stays set until a WebView exists to load the banner.
     */
    public void onResume() {
        if (webView != null && needsRefresh) {
            putUserParams();
            String js = "javascript:window.hasOwnProperty(\"onResume\") ? onResume() : void(0)";
            webView.loadUrl(js);
            Logger.info(TAG, "load js=" + js);
        }
        needsRefresh = false;
        if (webView != null && loginPending) {
            loadLotteryBanner();
            loginPending = false;
        }
    }


    /**
     * Invoked directly by the back button, and by the page's closePage through handler.
     */
    public interface CloseListener {
        void onClose();
    }


}
