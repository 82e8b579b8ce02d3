/*
 * Hosts an in-app web page in an Android activity. prepareWeb reads the URL from an intent extra
 * or from the launch Uri's url parameter. Live-room and family URLs go to native screens; any
 * other URL gets the WebView set up with its clients and three JavaScript bridges, then loaded.
 * The bridges let the page read and write a per-user field map (userinfo), open native screens,
 * share with a downloaded or decoded picture, show dialogs and toggle a loading state, with their
 * view work posted through mHandler. PageWebViewClient routes each navigation, and
 * ThirdPartyWebViewClient narrows that routing for third-party pages. Back handling, onResume
 * flags and finish() close the cycle, and finish() reports mRc when a room id was passed.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.complib.router.ui.UIRouter;
import com.galmeto.kkbasiclib.callback.PairConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.download.DownloadQueue;
import com.galmeto.kkcommon.sns.download.DownloadTask;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetEncryptAccountReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLongInfoReq;
import com.galmeto.kkcommon.struct.EncryptAccount;
import com.galmeto.kkcommon.util.BitmapUtil;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridges and clients share state only through these fields: msTempUrl keeps the first URL of
 * the intent, while msUrl follows every navigation.
 */
public class ActionWebview extends BaseActivity {

    private final static String TAG = ActionWebview.class.getSimpleName();

    /**
     * App cache limit handed to setAppCacheMaxSize: 8 * 1024 * 1024 = 8388608 bytes.
     */
    public final static Long WEB_GAME_CACH_MAX_SIZE = (long) (8 * 1024 * 1024);//8M

    /**
     * Header text extra read in initViews; an empty value falls back to the activity_notify
     * string.
     */
    public final static String WEB_TITLE = "ActionWebview.title";

    /**
     * Primary source of the page URL; when it is absent, prepareWeb uses the launch Uri's url
     * query parameter instead.
     */
    public final static String WEB_URL = "ActionWebview.url";

    /**
     * 是否显示右侧关闭按钮
     */
    public static final String WEB_NEED_RIGHT_BUTTON = "ActionWebview.isShow";

    /**
     * Share extras read in initViews; only a non-empty WEB_SHARE_CONTNET makes the right share
     * button visible, and an empty share title falls back to the header title.
     */
    public static final String WEB_SHARE_TITLE = "com.galmeto.meshow.ActionWebview.shareTitle";

    public static final String WEB_SHARE_CONTNET = "com.galmeto.meshow.ActionWebview.shareContent";

    public static final String WEB_SHARE_IMAGE = "com.galmeto.meshow.ActionWebview.shareImageUrl";

    public static final String WEB_SHARE_URL = "com.galmeto.meshow.ActionWebview.shareUrl";

    private static final int M_URL_ROOM_1_LENGTH = "http://www.live1.example/m/?roomid=".length();
    /**
     * Prefixes that checkUrl accepts as live-room links. The bare host prefixes also match the
     * /m/?roomid= forms, so any path on these two hosts is parsed for a roomid parameter.
     */
    private final static String M_URL_ROOM_1 = "http://www.live1.example/m/?roomid=";
    private final static String M_URL_ROOM_5 = "http://www.live5.example/m/?roomid=";
    private final static String WEB_URL_ROOM_1 = "http://www.live1.example/";
    private final static String WEB_URL_ROOM_5 = "http://www.live5.example/";
    /**
     * Navigating to exactly this URL hands control to CommonUtil.openPaymentMethods in
     * onPageStarted.
     */
    private final static String WEB_URL_PAY = "http://www.live1.example/Pay/Index";
    private static final int WEB_URL_ROOM_1_LENGTH = WEB_URL_ROOM_1.length();
    /**
     * Family links: the whole text after the prefix must be the family id, which getFamilyId
     * parses.
     */
    private static final String WEB_URL_FAMILY_1 = "http://www.live1.example/m/?family=";
    private static final String WEB_URL_FAMILY_2 = "http://www.live8.example/m/?family=";

    private static final int WEB_URL_FAMILY_1_LENGTH = WEB_URL_FAMILY_1.length();
    private static final int WEB_URL_FAMILY_2_LENGTH = WEB_URL_FAMILY_2.length();

    /**
     * Shows or hides the header close text; initViews reads it, and it defaults to true from
     * WEB_NEED_RIGHT_BUTTON.
     */
    private boolean isShowBack;

    private static final String BACK_CONRIRM_STRING = "kk://back.bubble.true";

    /**
     * Extra read into mRoomId; finish() checks that value before dispatching its result.
     */
    public static final String KEY_ROOM_ID = "roomId";
    /**
     * Set after a bridge launches a native activity; onResume then rebuilds userinfo, notifies or
     * reloads the page, and clears the flag.
     */
    private boolean mbFlag;

    private String title;

    /**
     * The first URL of the current intent; isActivityBack compares the WebView's URL with it, so a
     * back press on that page leaves the activity.
     */
    private String msTempUrl;

    /**
     * The URL currently in play, overwritten by onPageStarted and shouldOverrideUrlLoading; the
     * token check in resetUserInfo and the tag choice in setRechargePage both read it.
     */
    private String msUrl;

    private String activityImageUrl;

    /**
     * Extra and query key for the room source; prepareWeb reads the extra with a default of 1, and
     * getRoomParams reads it from room links.
     */
    public static final String KEY_ROOM_SOURCE = "roomSource";

    /**
     * 是否是第三方的url
     */
    public static final String KEY_IS_THIRD_PARTY = "isThirdParty";

    // 微信支付回来重新加载html
    private boolean isWeiXinBack;

    /**
     * Names under which the three bridge objects appear on the page's window, e.g.
     * window.Application.getUserInfo().
     */
    private static final String JAVA_SCRIPT_FLAG = "Application";

    private static final String SHIHAN_SCRIPT_FLAG = "KKShihan";

    /**
     * JSON keys that both shareInfo bridges and sharePage(String) read from share payloads.
     */
    private static final String H5_SHARE_TITLE = "title";

    private static final String H5_SHARE_CONTENT = "content";

    private static final String H5_SHARE_IMAGE = "imgUrl";

    private static final String H5_SHARE_URL = "shareUrl";

    /**
     * Set when PartnerInterface.login opens the login screen; onResume then reloads the page
     * through refreshShiHanUrl and clears it.
     */
    private boolean mShiHanFlag;

    /**
     * Room id from KEY_ROOM_ID, 0 by default; only a positive value makes finish() send its result
     * request.
     */
    private long mRoomId;

    /**
     * Set when a QQ chat link is opened outside the app; onResume steps the WebView back once and
     * clears it.
     */
    private boolean mbGotoQQ;

    /**
     * Share link used by the share button; the intent sets it, and later shareInfo payloads that
     * carry shareUrl replace it.
     */
    private String shareUrl;

    /**
     * Whether onPageFinished replaces the header with the page title; it is also forced on for
     * pages whose URL contains the partner URL.
     */
    private boolean isShowH5Title;

    // the flag means user quit by clicking the back bott
    private boolean isBackPressed;

    /**
     * Set by the close text; it makes isActivityBack true, so back leaves the activity instead of
     * stepping through page history.
     */
    private boolean finish;

    /**
     * Set by onNewIntent so the next completed page load clears the history left over from the
     * previous intent.
     */
    private boolean bOnNewInent;

    /**
     * Set when the partner pay-success page is loaded; doUpdateVisitedHistory then clears the
     * history once.
     */
    private boolean needClearHistory;

    /**
     * The Handler is created with the activity on the main thread, so posted runnables run there.
     * Bridge methods are called by the WebView off the main thread, so they post their view work
     * through it.
     */
    private Handler mHandler = new Handler();

    private TextView shareText;
    private String shareContent;
    private String shareImagUrl;
    private String shareTitle;
    /**
     * Written by shareInfo as the page's share type or'ed with 0x100.
     */
    int shareType = 0;

    private boolean isLoadComplete;

    /**
     * Optional share payload keys for a large picture: a URL to download, or a Base64 string to
     * decode into a file.
     */
    private static final String ACTIVITY_SHARE_IMAGE = "shareLargeImageUrl";

    private static final String ACTIVITY_SHARE_BASE64 = "shareLargeBase64";

    /**
     * Prefix of every saved share picture path; the full name appends either the URL's hash or a
     * slice of the Base64 text.
     */
    private static final String PIC_FILE_PREV = AppEnvironment.pictureCacheDir + "Activity_Pic";

    private String PIC_FILE_PATH;

    private ProgressBar mCenterProgressBar;

    private TextView mLoadingText;

    private ProgressBar mHTopProgressBar;

    /**
     * Keys of the userinfo map, which pages reach through getUserInfo, getNativeInfo, getProperty
     * and setProperty.
     */
    public static final String NICKNAME = "nickName";

    public static final String PHONENUMBER = "phoneNumber";

    public static final String TOKEN = "token";

    public static final String SEX = "sex";

    public static final String CURRENTMONEY = "currentMoney";

    public static final String CURRENTDIAMOND = "currentDiamond";

    public static final String CURRENTGOLD = "currentGold";

    public static final String RICHLV = "richLv";

    public static final String VIPTYPE = "vipType";

    public static final String AVATARURL = "avatarUrl";

    public static final String ISACTOR = "isActor";

    public static final String USERID = "userId";

    public static final String APPID = "appId";

    private static final String GAME_SCRIPT_FLAG = "gameAPIJava";

    /**
     * Created lazily by showProgress and reused afterwards; cancelling it acts like a back press.
     */
    private LoadingProgressDialog mProgress;

    /**
     * Per-user fields for the page, rebuilt by resetUserInfo; resetUserInfo and getJsonUserinfo
     * both hold the activity's lock while touching it.
     */
    private HashMap<String, String> userinfo = new HashMap<>();

    private TextView titleTextView;

    /**
     * Set when the page reports a ticket purchase; goChatRoom passes it to the room as
     * roomConnect.
     */
    private boolean isBuyTicketState = false;

    private boolean isThirdParty = false;

    private View rightBtn;

    /**
     * 是否显示网页标题
     */
    public static final String WEB_IS_SHOW_H5_TITLE = "ActionWebview.isShowH5Title";

    private static final String ROOM_MODE = "mode";

    /**
     * Null until initViews runs and again after onDestroy. It also stays null when prepareWeb
     * finds no URL or redirects to a native page.
     */
    private WebView webView;

    /**
     * The intent being served: the launch intent, or the latest one delivered to onNewIntent.
     */
    private Intent mIntent;

    private RoomPopup mSharePoper;

    private int roomSource;

    /**
     * The layout is set before prepareWeb, because prepareWeb's initViews looks up views from it.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        mIntent = getIntent();

        prepareWeb();
    }

    /**
     * Reuses this activity for a new URL. prepareWeb runs again on the new intent, and bOnNewInent
     * lets onPageFinished drop the old history.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntent = intent;
        bOnNewInent = true;
        prepareWeb();
    }

    /**
     * Reads the URL and flags from mIntent, then takes one of three paths: it reports a missing
     * URL, hands off to a native page, or sets up the WebView and loads the URL. initViews is what
     * finds the WebView, so it must run before any webView call in this method.
     */
    private void prepareWeb() {
        msUrl = mIntent.getStringExtra(WEB_URL);
        // A launch through a Uri, such as a link ending in ?url=..., carries the page in its url
        // query parameter.
        if (TextUtils.isEmpty(msUrl)) {
            Uri uri = mIntent.getData();
            if (uri != null) {
                if (KKCommonApplication.debugEnabled) {
                    ConfigMap.getInstance().putValue("LaunchUri", uri.toString());
                }
                msUrl = uri.getQueryParameter("url");
            }
        }
        Logger.info(TAG, "url=" + msUrl);
        // The tag is chosen before anything else, so it is set even when the URL later opens a
        // native page.
        setRechargePage();

        roomSource = mIntent.getIntExtra(KEY_ROOM_SOURCE, 1);

        // With no URL only an error dialog is shown; the views are never looked up and webView
        // stays null.
        if (TextUtils.isEmpty(msUrl)) {
            CommonUtil.showMessageDialogByRes(this, R.string.send_request_failed);
        } else {

            mRoomId = mIntent.getLongExtra(KEY_ROOM_ID, 0);

            isShowBack = mIntent.getBooleanExtra(WEB_NEED_RIGHT_BUTTON, true);

            // Keeps the starting URL for isActivityBack and finish, while msUrl follows
            // navigation.
            msTempUrl = msUrl;
            // 接入第三方处理，当使用第三方url的时候不需要拼接字符串
            isThirdParty = mIntent.getBooleanExtra(KEY_IS_THIRD_PARTY, false);

            // Room and family links open native screens, and in that case the WebView is never set
            // up.
            if (goOtherPage(msUrl)) {
                return;
            }
            initViews();

            // On API 21 and above, an https page may not load http resources.
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            webView.setClickable(true);

            // 下载
            webView.setDownloadListener(new DownloadStartListener());
            // 大小适应方式调整
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(true);

            /** 避免webview 的页面跳转默认调用系统显示 */
            if(isThirdParty) {
                // Third-party pages keep every other callback; only link handling is replaced,
                // narrowed to letting http and https links load.
                webView.setWebViewClient(new ThirdPartyWebViewClient());
            }else {
                webView.setWebViewClient(new PageWebViewClient());
            }
            webView.setWebChromeClient(newWebChrome());
            // Each bridge object is reachable from page script under its flag name.
            webView.addJavascriptInterface(new JavaScriptInterface(), JAVA_SCRIPT_FLAG);
            webView.addJavascriptInterface(new GameInterface(), GAME_SCRIPT_FLAG);
            webView.addJavascriptInterface(new PartnerInterface(), SHIHAN_SCRIPT_FLAG);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheMaxSize(WEB_GAME_CACH_MAX_SIZE);
            // Long presses are consumed, so no context menu or text selection appears.
            webView.setOnLongClickListener(v -> true); //禁止长按
            if (Build.VERSION.SDK_INT >= 11) {
                // No layer type by default; the page can request a hardware layer through the
                // openHardware bridge.
                webView.setLayerType(View.LAYER_TYPE_NONE, null); //关闭硬件加速
            }

            isShowH5Title = mIntent.getBooleanExtra(WEB_IS_SHOW_H5_TITLE, false);

            // Appends the marker and the app's version name to the default user agent with no
            // separator, so pages can detect the app; a missing package only logs.
            try {
                // 设置UserAgent标记Native,并添加版本号
                String user_agent = webView.getSettings().getUserAgentString() + "LiveApp Native/"
                        + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                Logger.info(TAG, "set useragent = " + user_agent);
                mWebSettings.setUserAgentString(user_agent);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // userinfo is built only now, after msUrl is known, because the token is included only
            // for the app's own hosts.
            resetUserInfo();

            // The activity may already be finishing if an earlier step called finish; nothing is
            // loaded then.
            if (!isFinishing() && !TextUtils.isEmpty(msUrl)) {
                webView.loadUrl(msUrl);
            }

            // Deletes a file at exactly the PIC_FILE_PREV path, if one exists.
            File prevF = new File(PIC_FILE_PREV);
            if (prevF.exists()) {
                prevF.delete();
            }
        }
    }

    @NonNull
    protected ProgressChromeClient newWebChrome() {
        return new ProgressChromeClient();

    }

    /**
     * The layout must contain every id that initViews looks up.
     */
    protected int getLayout() {
        return R.layout.kk_meshow_room_webviewer;
    }

    /**
     * Sets a tag on CommonSetting from the first matching word in the URL, checked in this order:
     * vip or Vip gives 106, car 108, ticket 109, nobility 217, and diamond or h5-game gives 9000
     * plus the stored timestamp. A URL containing both vip and car gives 106, and a timestamp of 5
     * gives 9005. A URL that matches none of these leaves the tag unchanged.
     */
    private void setRechargePage() {
        if (!TextUtils.isEmpty(msUrl)) {

            if(msUrl.contains("vip")){
                CommonSetting.getInstance().setTagP("106");
            } else if (msUrl.contains("Vip")) {
                CommonSetting.getInstance().setTagP("106");
            }else if(msUrl.contains("car")){
                CommonSetting.getInstance().setTagP("108");
            }else if(msUrl.contains("ticket")){
                CommonSetting.getInstance().setTagP("109");
            }else if (msUrl.contains("nobility")){
                CommonSetting.getInstance().setTagP("217");
            }else if (msUrl.contains("diamond") || msUrl.contains("h5-game")) {
                long timestamp = CommonSetting.getInstance().getTimestamp();
                CommonSetting.getInstance().setTagP("" + (9000L + timestamp));
            }

        }
    }

    /**
     * Rebuilds the map from CommonSetting under the same lock that getJsonUserinfo takes. userId
     * appears only for a positive self id, and avatar, nickname and phone only when non-empty. The
     * token is added when RuntimeConfig.forceToken is set, or when it is non-empty and msUrl is on
     * an own host. A navigation to another host therefore drops the token at the next
     * onPageStarted.
     */
    private synchronized void resetUserInfo() {
        userinfo.clear();
        if (CommonSetting.getInstance().getSelfId() > 0) {
            userinfo.put(USERID, String.valueOf(CommonSetting.getInstance().getSelfId()));
        }
        if (RuntimeConfig.forceToken || (!TextUtils.isEmpty(CommonSetting.getInstance().getToken())
                && isKKUrlOrInternalChannel())) {
            userinfo.put(TOKEN, CommonSetting.getInstance().getToken());
        }
        userinfo.put(SEX, String.valueOf(CommonSetting.getInstance().getSex()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getAvatarUrl())) {
            userinfo.put(AVATARURL, CommonSetting.getInstance().getAvatarUrl());
        }
        userinfo.put(CURRENTMONEY, String.valueOf(CommonSetting.getInstance().getActorStartTime()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName())) {
            userinfo.put(NICKNAME, CommonSetting.getInstance().getNickName());
        }
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNum())) {
            userinfo.put(PHONENUMBER, CommonSetting.getInstance().getPhoneNum());
        }
        userinfo.put(RICHLV, String.valueOf(CommonSetting.getInstance().getRichLevel()));
        userinfo.put(VIPTYPE, String.valueOf(CommonSetting.getInstance().getFansCount()));
        userinfo.put(ISACTOR, String.valueOf(CommonSetting.getInstance().getUserRankLevel()));
        userinfo.put(APPID, String.valueOf(RuntimeConfig.appId));
    }

    /**
     * True when the current msUrl is on a host that ServerUrl.isOwnHost accepts; this gates both
     * the token and startCustomActivity.
     */
    private boolean isKKUrlOrInternalChannel() {
        return ServerUrl.isOwnHost(msUrl);
    }

    private void initViews() {

        // Header title view, later overwritten by the page title when isShowH5Title applies.
        titleTextView = findViewById(R.id.kk_title_text);

        (findViewById(R.id.left_bt)).setOnClickListener(v -> {

            // When this press will leave the activity, loginPending is set before back runs; the
            // bonus report afterwards compares whatever msUrl holds at that moment.
            if (isActivityBack())
                ((BaseActivityCallback) callback).loginPending.set(true);
            onBackPressed();
            boolean bBtnTh = ServerUrl.BONUS_FRIEND_REWARD.getUrl().equals(msUrl);
            if (bBtnTh) {
                RemarkReporter.insertNormalPage(this, "612", "61201");
            }
        });

        // The close text leaves the activity whatever the page history holds, because finish is
        // set before goFinish and that makes isActivityBack true.
        TextView closeTextView = findViewById(R.id.right_bt_text);
        closeTextView.setText(R.string.kk_close);

        if (isShowBack) {
            closeTextView.setVisibility(View.VISIBLE);
        } else {
            closeTextView.setVisibility(View.GONE);
        }
        closeTextView.setOnClickListener(v -> {
            ((BaseActivityCallback) callback).loginPending.set(true);
            finish = true;
            goFinish();

        });

        mHTopProgressBar = findViewById(R.id.progress_bar_h);
        mCenterProgressBar = findViewById(R.id.progress_center);
        mLoadingText = findViewById(R.id.error_info);
        // Header title from the intent, or activity_notify when empty.
        title = mIntent.getStringExtra(WEB_TITLE);
        mSharePoper = new RoomPopup(findViewById(R.id.root_view));

        // Starts invisible; a progress of 74 or more, or a loading call with a value other than 1,
        // shows it.
        webView = findViewById(R.id.webview);
        webView.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.activity_notify);
        }
        titleTextView.setText(title);

        shareTitle = mIntent.getStringExtra(WEB_SHARE_TITLE);
        if (TextUtils.isEmpty(shareTitle))
            shareTitle = title;
        shareContent = mIntent.getStringExtra(WEB_SHARE_CONTNET);
        shareImagUrl = mIntent.getStringExtra(WEB_SHARE_IMAGE);
        shareUrl = mIntent.getStringExtra(WEB_SHARE_URL);
        rightBtn = findViewById(R.id.right_bt);

        // The share button is shown only when the intent carries share content.
        if (TextUtils.isEmpty(shareContent)) {
            rightBtn.setVisibility(View.INVISIBLE);
        } else {

            rightBtn.setVisibility(View.VISIBLE);

            // 设置分享
            initShareView();
        }
    }

    /**
     * Passes type 8 with the current share fields. The fields are read at click time, so later
     * shareInfo updates apply.
     */
    private void initShareView() {
        // the page's share, as its sharePage bridge sends one
        rightBtn.setOnClickListener(v -> CommonUtil.handleSignResult(this, mSharePoper, shareTitle, shareContent, shareUrl, shareImagUrl, 8));
    }

    /**
     * Used by sharePage(String) as the callback once a picture file is ready; the file path takes
     * the place of the image URL, and the or'ed type is passed on.
     */
    private void showActivityPop(String PICFILE_PATH, int type) {
        // the downloaded picture, shared as the page's share; the download ends on its own thread
        runOnUiThread(() -> CommonUtil.handleSignResult(this, mSharePoper, shareTitle, shareContent, shareUrl, PICFILE_PATH, type));
    }

    /**
     * 跳转第三方页面
     *
     * @param actionUrl
     * @return true 表示解析为第三方页面
     */
    private boolean goOtherPage(String actionUrl) {
        // Room links take priority; family links are tried only when the URL yields no positive
        // room id.
        boolean bGoOther = goChatRoom(actionUrl);
        if (!bGoOther) {
            bGoOther = goFamilyPage(actionUrl);
        }
        return bGoOther;
    }

    /**
     * 跳转家族页面
     *
     * @return true 表示解析为家族页面
     */
    private boolean goFamilyPage(String actionUrl) {
        // A positive id from getFamilyId launches the family screen, looked up by class name; if
        // that class cannot be found, the URL counts as not handled.
        boolean bGoFamily = false;
        int familyId = getFamilyId(actionUrl);
        if (familyId > 0) {
            try {
                Intent family = new Intent(this, Class.forName("com.galmeto.kk.family.FamilyInfoActivity"));
                family.putExtra("familyId", familyId);
                startActivity(family);
                bGoFamily = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bGoFamily;
    }

    /**
     * 获取familyid
     */
    private int getFamilyId(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error(TAG, "url error ==>" + url);
            return 0;
        } else {
            int family = 0;
            try {
                if (url.startsWith(WEB_URL_FAMILY_1)) {
                    family = Integer.valueOf(url.substring(WEB_URL_FAMILY_1_LENGTH, url.length()));
                } else if (url.startsWith(WEB_URL_FAMILY_2)) {
                    family = Integer.valueOf(url.substring(WEB_URL_FAMILY_2_LENGTH, url.length()));
                }
            } catch (NumberFormatException e) {
                Logger.info(TAG, "not FAMILY url");
            }
            Logger.info(TAG, "FAMILY=" + family);
            return family;
        }
    }

    /**
     * 跳转聊天室
     *
     * @return true 表示解析为直播间
     */
    private boolean goChatRoom(String actionUrl) {

        // Opens a positive room id natively and returns true so callers stop. The user's own room
        // goes through handleAuthEvent and finishes at once. Any other room first queues
        // GetLongInfoReq; only its callback finishes this activity and opens the room, adding
        // enterFrom when present.
        RoomParams roomParams = getRoomParams(actionUrl);
        if (roomParams.roomId > 0) {

            final Intent gotoRoomIntent = new Intent(ActionWebview.this, KKRoomActivity.class);
            gotoRoomIntent.putExtra("roomId", roomParams.roomId);
            gotoRoomIntent.putExtra("roomSource", roomParams.roomSource);
            gotoRoomIntent.putExtra("screenType", roomParams.screenType);

            gotoRoomIntent.putExtra("roomConnect", isBuyTicketState);

            String enterFrom = mIntent.getStringExtra("enterFrom");

            if (roomParams.roomId == CommonSetting.getInstance().getSelfId()) {
                CommonUtil.handleAuthEvent(this, roomParams.roomId, false, false, "", true);
                finish();
                return true;
            }

            // This activity stays open until the request's callback runs.
            TaskQueue.getInstance().add(new GetLongInfoReq(this, roomParams.roomId, iAction -> {
                finish();
                if (!TextUtils.isEmpty(enterFrom))
                    gotoRoomIntent.putExtra("enterFrom", enterFrom);
                CommonUtil.openRoomFromIntent(ActionWebview.this, gotoRoomIntent);
            }));

            return true;
        }
        return false;
    }

    private RoomParams getRoomParams(String url) {
        RoomParams roomParams = new RoomParams();
        roomParams.roomSource = 1;
        roomParams.screenType = 1;
        if (checkUrl(url)) {
            Uri uri = Uri.parse(url);
            try {
                String tempId = uri.getQueryParameter("roomid");
                Logger.verbose(TAG, ">>>getQueryParameter roomId = " + tempId);
                if (!TextUtils.isEmpty(tempId)) {
                    roomParams.roomId = Long.parseLong(tempId);
                }

                String roomSource = uri.getQueryParameter(KEY_ROOM_SOURCE);
                Logger.verbose(TAG, ">>>getQueryParameter roomsource = " + roomSource);
                if (!TextUtils.isEmpty(roomSource)) {
                    roomParams.roomSource = Integer.parseInt(roomSource);
                }

                String screenType = uri.getQueryParameter("screenType");
                Logger.verbose(TAG, ">>>getQueryParameter screenType = " + screenType);
                if (!TextUtils.isEmpty(screenType)) {
                    roomParams.screenType = Integer.parseInt(screenType);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return roomParams;
    }

    /**
     * Plain holder for the values getRoomParams parses.
     */
    class RoomParams {
        long roomId;
        int roomSource;
        int screenType;
    }

    /**
     * Prefix match only; the url must be non-null.
     */
    private boolean checkUrl(String url) {
        return url.startsWith(M_URL_ROOM_1) || url.startsWith(M_URL_ROOM_5) || url.startsWith(WEB_URL_ROOM_1)
                || url.startsWith(WEB_URL_ROOM_5);
    }

    /**
     * Drives the loading UI from the page's load progress.
     */
    public class ProgressChromeClient extends WebChromeClient {

        protected ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, final int progress) {
            // The view updates are posted to mHandler and run later. Below 74 the page stays
            // hidden behind the spinner, so 50 hides it and 80 shows it; showWebView also hides
            // the top bar.
            synchronized (lock) {
                mHandler.post(() -> {
                    Logger.info(TAG, "onProgressChanged->" + progress);
                    if (webView != null) {
                        if (mHTopProgressBar != null) {
                            mHTopProgressBar.setProgress(progress);
                            mHTopProgressBar.invalidate();
                        }

                        if (progress < 74)
                            hideWebView();
                        else
                            showWebView();
                    }
                });
                super.onProgressChanged(view, progress);
            }
        }

        /**
         * Left empty, so full-screen custom views from the page are not displayed.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    }

    /**
     * Calls a page function by name with a raw argument. With functionString cb and functionParam
     * 'x' this gives javascript:cb('x'); with an empty param the error code is passed, e.g.
     * javascript:cb(1). An empty function name does nothing. The parameter is inserted as script
     * text, so a string argument must carry its own quotes.
     */
    private void loadErrorJsUrl(String functionString, String functionParam, int error) {

        String loadJsUrl = null;
        if (!TextUtils.isEmpty(functionString)) {
            if (!TextUtils.isEmpty(functionParam)) {
                loadJsUrl = "javascript:" + functionString + "(" + functionParam + ")";
            } else {
                loadJsUrl = "javascript:" + functionString + "(" + error + ")";
            }
        }
        Logger.info(TAG, "loadErrorJsUrl =" + loadJsUrl);
        if (!TextUtils.isEmpty(loadJsUrl)) {
            webView.loadUrl(loadJsUrl);
        }
    }

    /**
     * Builds a video MIME type from the file extension, ignoring case: clip.MP4 gives video/mp4.
     * An unknown extension yields video/ with an empty subtype. If starting the view intent fails,
     * a toast reports it.
     */
    public void startSystemPlay(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String videoType = "";
        if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
            videoType = "mp4";
        } else if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
            videoType = "3gp";
        } else if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
            videoType = "mov";
        } else if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
            videoType = "wmv";
        } else if (videoPath.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
            videoType = "m3u8";
        }
        intent.setDataAndType(Uri.parse(videoPath), "video/" + videoType);
        try {
            startActivity(intent);
        } catch (Exception e) {
            CommonUtil.showToast(R.string.kk_room_audio_play_failed);
        }
    }

    /**
     * Reuses one dialog; cancelling it runs onBackPressed, which may step back in page history
     * rather than close the activity.
     */
    protected void showProgress() {
        if (mProgress == null) {
            mProgress = new LoadingProgressDialog(this);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setOnCancelListener(dialogInterface -> onBackPressed());
        }

        mProgress.setMessage(getString(R.string.kk_loading));
        mProgress.show();
    }

    protected void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Exposed to pages as Application. Its methods run off the main thread, so their view work is
     * posted or run on the UI thread.
     */
    private class JavaScriptInterface {

        /**
         * Logs the result and closes the activity either way.
         */
        @JavascriptInterface
        public void complete(boolean resultInfo) {
            if (resultInfo) {
                Logger.info(TAG, "comment success");
            } else {
                Logger.info(TAG, "comment failed//");
            }
            finish();
        }

        @SuppressLint("DefaultLocale")
        @JavascriptInterface
        public void startVideo(String videoPath) {
            Logger.info(TAG, "startVideo videoAddress = " + videoPath);
            if (videoPath != null) {
                startSystemPlay(videoPath);
            }
        }

        /**
         * Switches the WebView to a hardware layer; the change is posted because bridge calls
         * arrive off the main thread.
         */
        @JavascriptInterface
        public void openHardware() {
            if (Build.VERSION.SDK_INT >= 11) {
                Logger.info(TAG, "close hardware");
                mHandler.post(() -> {
                    if (webView != null) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); //打开硬件加速
                    }
                });
            }
        }

        /**
         * Stores the amount, clamping negatives to 0, and marks the ticket state for a later room
         * launch. It records RESULT_OK in both mRc and the activity result, which finish() reports
         * when mRoomId is positive. A back press that leaves the activity, or the close text,
         * resets both to RESULT_CANCELED.
         */
        @JavascriptInterface
        public void onTicketPurchased(int amount) {
            Logger.verbose(TAG, "onTicketPurchased:" + amount);
            CommonSetting.getInstance().setActorStartTime((long) Math.max(amount, 0));
            isBuyTicketState = true;
            mRc = Activity.RESULT_OK;
            setResult(RESULT_OK);
        }

        /**
         * Returns the userinfo map as a JSON object string, or null while a login is needed.
         */
        @JavascriptInterface
        public String getUserInfo() {
            String json = null;
            if (!CommonSetting.getInstance().needsLogin()) {
                json = getJsonUserinfo();
            }
            Logger.info(TAG, "userInfo loaded=" + (json != null));
            return json;
        }

        /**
         * Copies the given code to the clipboard.
         */
        @JavascriptInterface
        public void inviteFriendRegister(String inviteCode) {
            CommonUtil.copyToClipboard(inviteCode);
        }

        /**
         * Sends a dispatcher request with no arguments, then closes the activity.
         */
        @JavascriptInterface
        public void backTo1v1() {
            RequestDispatcher.getInstance().sendRequest(-65469, new Object[]{});
            finish();
        }

        @JavascriptInterface
        public void start1v1() {
            CommonUtil.startPushLive(ActionWebview.this);

        }

        /**
         * Parses like shareInfo but stores neither PIC_FILE_PATH nor shareType. Once a picture
         * file is ready, showActivityPop opens the share popup with it; without a picture key
         * nothing is shown.
         */
        @JavascriptInterface
        public void sharePage(String jsonString) {

            _shareInfo(jsonString, false, (ActionWebview.this::showActivityPop));

        }

        /**
         * Works only for pages on an own host. Each pair with a non-empty key and value becomes an
         * extra: a trailing i gives an Integer, a trailing l a Long, no suffix also a Long, and
         * any parse failure keeps the original String. So 5i gives 5, 7l gives 7L, 12 gives 12L,
         * and abc or 1.5i stays text. Keys without a matching value are skipped.
         */
        @JavascriptInterface
        public void startCustomActivity(String className, String[] keys, String[] values) {
            if (!isKKUrlOrInternalChannel()) {
                return;
            }
            Intent intent = null;
            try {
                intent = new Intent(ActionWebview.this, Class.forName(className));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (keys != null && keys.length > 0 && values != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (i < values.length && !TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        String value = values[i];
                        try {
                            if (value.endsWith("i")) {
                                value = value.substring(0, value.length() - 1);
                                intent.putExtra(keys[i], Integer.valueOf(value));
                            } else if (value.endsWith("l")) {
                                value = value.substring(0, value.length() - 1);
                                intent.putExtra(keys[i], Long.valueOf(value));
                            } else {
                                intent.putExtra(keys[i], Long.valueOf(values[i]));
                            }

                        } catch (Exception e) {
                            intent.putExtra(keys[i], values[i]);
                        }

                    }
                }
            }
            // FeedBack screens need a login; without a token, or while a login is needed, a hint
            // toast replaces the launch and mbFlag stays unset.
            if (!TextUtils.isEmpty(className) && className.indexOf("FeedBack") != -1
                    && (TextUtils.isEmpty(CommonSetting.getInstance().getToken()) || CommonSetting.getInstance().needsLogin())) {
                CommonUtil.showToast(ResourceUtil.getStringByName("login_dialog_hint"));
            } else {
                startActivity(intent);
                mbFlag = true;
            }
        }

        /**
         * Opens the route through UIRouter; any exception is swallowed.
         */
        @JavascriptInterface
        public void route(String route) {
            try {
                UIRouter.getInstance().openUri(ActionWebview.this, route, null);
            } catch (Exception e) {
            }
        }

        /**
         * Puts the value using the putExtra overload for its boxed type; values of other types are
         * not added.
         */
        private void putExtra(Intent intent, String key, Object value) {
            if (value instanceof Float) {
                intent.putExtra(key, Float.parseFloat(value.toString()));
            } else if (value instanceof Boolean) {
                intent.putExtra(key, Boolean.parseBoolean(value.toString()));
            } else if (value instanceof Byte) {
                intent.putExtra(key, Byte.parseByte(value.toString()));
            } else if (value instanceof Integer) {
                intent.putExtra(key, Integer.parseInt(value.toString()));
            } else if (value instanceof Long) {
                intent.putExtra(key, Long.parseLong(value.toString()));
            } else if (value instanceof String) {
                intent.putExtra(key, value.toString());
            }
        }

        /**
         * Shares directly with type 8 on the UI thread; empty content ends the call after a log.
         */
        @JavascriptInterface
        public void sharePage(String title, String content, String shareUrl, String imageUrl) {
            Logger.info(TAG,
                    "content=" + content + ",shareUrl=" + shareUrl + ",title=" + title + ",imageUrl=" + imageUrl);
            if (TextUtils.isEmpty(content)) {
                Logger.info(TAG, "error share context is empty");
                return;
            }
            runOnUiThread(() -> CommonUtil.handleSignResult(ActionWebview.this, mSharePoper, title, content, shareUrl, imageUrl, 8));

        }

        /**
         * Only logs what the page reports.
         */
        @JavascriptInterface
        public void notify(String resultInfo) {
            Logger.info(TAG, "resultInfo=" + resultInfo);
        }

        /**
         * Records the share fields and, for a picture, PIC_FILE_PATH and shareType, without
         * showing anything.
         */
        @JavascriptInterface
        public void shareInfo(String jsonString) {
            _shareInfo(jsonString, true, null);
        }

        /**
         * Overwrites only the share fields whose keys are present. The type is the page's
         * shareType or'ed with 0x100: 2 gives 0x102 (258), and a missing shareType gives 256.
         * isAllowNullWx decides whether the picture path and type are stored on the activity. A
         * non-null callback receives the saved file path and the type. Any JSON or string error
         * ends the call in the catch.
         */
        private void _shareInfo(String jsonString, boolean isAllowNullWx, final PairConsumer<String, Integer> callback) {
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.has(H5_SHARE_TITLE)) {
                        shareTitle = json.getString(H5_SHARE_TITLE);
                    }
                    if (json.has(H5_SHARE_CONTENT)) {
                        shareContent = json.getString(H5_SHARE_CONTENT);
                    }
                    if (json.has(H5_SHARE_URL)) {
                        shareUrl = json.getString(H5_SHARE_URL);
                    }
                    if (json.has(H5_SHARE_IMAGE)) {
                        shareImagUrl = json.getString(H5_SHARE_IMAGE);
                    }

                    int typeResult = 0;
                    typeResult = json.optInt("shareType");
                    final int type = typeResult | 0x100;
                    if (json.has(ACTIVITY_SHARE_IMAGE)) {
                        // 活动图片分享URL
                        activityImageUrl = json.getString(ACTIVITY_SHARE_IMAGE);
                        String url_type = activityImageUrl.substring(activityImageUrl.lastIndexOf("."));
                        // one file per picture: a file already there is taken as this picture downloaded
                        String Filepath = PIC_FILE_PREV + activityImageUrl.hashCode() + url_type;
                        if (isAllowNullWx) {
                            PIC_FILE_PATH = Filepath;
                            shareType = type;
                        }

                        DownloadQueue.getInstance().startDownload(new DownloadTask(activityImageUrl, Filepath, new DownloadTask.DownloadListener2() {
                            @Override
                            public void onStart() {

                            }

                            // isLoadComplete and the callback run only on success, with the path
                            // the download reports; a failed download calls nothing back.
                            @Override
                            public void onSuccess(String filepath) {
                                isLoadComplete = true;
                                if (callback != null) {
                                    callback.accept(filepath, type);
                                }
                            }

                            @Override
                            public void onFailure(long errorCode) {
                            }
                        }));
                    } else if (json.has(ACTIVITY_SHARE_BASE64)) {
                        // Here isLoadComplete is set before decoding starts, unlike the download
                        // branch.
                        isLoadComplete = true;
                        CloseUtil.runAsync(json.optString(ACTIVITY_SHARE_BASE64), base64 -> {
                            // The name uses characters 32 to 39 of the Base64 text. With a
                            // data:image/jpeg;base64, header of 23 characters, those 8 characters
                            // come from the payload. Text shorter than 40 characters makes
                            // substring throw.
                            String FILE_PATH = PIC_FILE_PREV + base64.substring(32, 40) + ".jpg";
                            if (isAllowNullWx) {
                                PIC_FILE_PATH = FILE_PATH;
                                shareType = type;
                            }

                            // A data URL such as data:image/png;base64,AAAA splits at the comma
                            // and keeps AAAA; text with no comma is used whole.
                            String imgString = base64.split(",").length == 1 ? base64.split(",")[0] : base64.split(",")[1];

                            BitmapUtil.saveBase64ToFile(imgString, FILE_PATH);
                            if (callback != null)
                                callback.accept(FILE_PATH, type);
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exposed to pages as gameAPIJava; replies go to the page's gameAPIJS object through
     * javascript: URLs loaded on the main thread.
     */
    private class GameInterface {

        /**
         * Same result as getUserInfo: the userinfo JSON, or null while a login is needed.
         */
        @JavascriptInterface
        public String getNativeInfo() {
            String json = null;
            if (!CommonSetting.getInstance().needsLogin()) {
                json = getJsonUserinfo();
            }
            Logger.info(TAG, "userInfo loaded=" + (json != null));
            return json;
        }

        /**
         * Reacts only when CommonUtil.getNetworkType returns 0 or less, by calling
         * gameAPIJS.connectFailed() on the page; otherwise the message is just logged.
         */
        @JavascriptInterface
        public void sendMessage(String resultInfo) {
            Logger.info(TAG, "sendMessage = " + resultInfo);
            // 检测网络受否出问题!
            if (CommonUtil.getNetworkType(ActionWebview.this) <= 0) {
                mHandler.post(() -> {
                    if (webView != null) {
                        webView.loadUrl("javascript:gameAPIJS.connectFailed()");
                    }
                });
            }
        }

        @JavascriptInterface
        public void heartBeatInterval() {
        }

        @JavascriptInterface
        public void registerGame(int appId) {
            Logger.info(TAG, "registerGame id = " + appId);
        }

        /**
         * Replies asynchronously to gameAPIJS.dataProperty with JSON text quoted as a script
         * string. For example, key sex holding 1 gives
         * dataProperty("{\"key\":\"sex\",\"data\":\"1\"}"). Empty keys and keys not in userinfo
         * get no reply.
         */
        @JavascriptInterface
        public void getProperty(final String key) {
            mHandler.post(() -> {
                if (webView != null) {
                    Logger.info(TAG, "key=" + key);
                    if (!TextUtils.isEmpty(key)) {
                        if (userinfo.containsKey(key)) {
                            // 通过JSONObject转义数据，避免破坏js语句
                            JSONObject property = new JSONObject();
                            try {
                                property.put("key", key);
                                property.put("data", userinfo.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String jsUrl = "javascript:gameAPIJS.dataProperty("
                                    + JSONObject.quote(property.toString()) + ")";
                            Logger.info(TAG, "loadJsUrl dataProperty key=" + key);
                            webView.loadUrl(jsUrl);
                        }
                    }
                }
            });
        }

        /**
         * Runs on the main thread and needs both key and value non-empty. Only keys already in
         * userinfo are replaced there, but the write-back to CommonSetting runs for the listed
         * keys either way. A numeric value that fails to parse is logged and leaves CommonSetting
         * unchanged: sex with abc stores abc in the map but not in the setting.
         */
        @JavascriptInterface
        public void setProperty(final String key, final String value) {
            Logger.info(TAG, "key=" + key + ",value=" + value);
            mHandler.post(() -> {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (userinfo.containsKey(key)) {
                        userinfo.remove(key);
                        userinfo.put(key, value);
                    }
                    if (key.equals(SEX)) {
                        try {
                            CommonSetting.getInstance().setSex(Integer.valueOf(value));
                        } catch (Exception e) {
                            Logger.info(TAG, "js return value error:" + value);
                        }
                    }

                    if (key.equals(NICKNAME)) {
                        CommonSetting.getInstance().setNickName(value);
                    }

                    // A successful store is followed by a dispatcher request; a parse failure
                    // skips that request.
                    if (key.equals(CURRENTMONEY)) {
                        try {
                            CommonSetting.getInstance().setActorStartTime(Long.valueOf(value));
                            RequestDispatcher.getInstance().sendRequest(10091,
                                    new Object[]{});
                        } catch (Exception e) {
                            Logger.info(TAG, "js return value error:" + value);

                        }
                    }

                    if (key.equals(CURRENTDIAMOND)) {
                    }

                    if (key.equals(CURRENTGOLD)) {
                        try {
                            CommonSetting.getInstance().setActorEndTime(Long.valueOf(value));
                        } catch (Exception e) {
                            Logger.info(TAG, "js return value error:" + value);
                        }
                    }
                    if (key.equals(RICHLV)) {
                        try {
                            CommonSetting.getInstance().setProfileCityId(Integer.valueOf(value));
                        } catch (Exception e) {
                            Logger.info(TAG, "js return value error:" + value);
                        }
                    }
                    if (key.equals(VIPTYPE)) {
                        try {
                            CommonSetting.getInstance().setRichLevel(Integer.valueOf(value));
                        } catch (Exception e) {
                            Logger.info(TAG, "js return value error:" + value);
                        }
                    }

                }
            });
        }

        /**
         * A value of 1 hides the page behind the spinner, and any other value shows it; a
         * non-empty message replaces the loading text.
         */
        @JavascriptInterface
        public void loading(final int isLoading, final String message, final String isBack) {
            Logger.info(TAG, "isLoading=" + isLoading + ",message=" + message);
            mHandler.post(() -> {
                if (webView != null) {
                    if (1 == isLoading) {
                        hideWebView();
                        if (!TextUtils.isEmpty(message)) {

                            mLoadingText.setText(message);
                        }
                    } else {
                        showWebView();
                    }
                }
            });
        }

        /**
         * Needs both message and title. A type of toast shows only a toast. Otherwise a dialog
         * opens: OK finishes for type back, else calls functionString with 1, and cancel calls it
         * with 0 (see loadErrorJsUrl). isCancel 1 drops the page's cancel label so the kk_cancel
         * text shows, and empty labels fall back to defaults. backUpdate 1 stops outside touches
         * from closing the dialog.
         */
        @JavascriptInterface
        public void alert(final String message, final String title, final int isCancel, final int backUpdate,
                          final String functionString, final String functionParam, final String type,
                          final String okButton, final String cancelButton) {
            Logger.info(TAG, "message = " + message + ",title = " + title + ",oneButton = " + isCancel
                    + ",enabled = " + backUpdate + ",functionString = " + functionString + ",functionParam = "
                    + functionParam + ",sureString = " + okButton + ",cancelString = " + cancelButton);
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(title)) {
                Logger.error(TAG, "title=" + title + ",message=" + message);
                return;
            }

            mHandler.post(() -> {
                String cancelText = cancelButton;
                if (webView != null) {
                    if (!TextUtils.isEmpty(type) && type.equals("toast")) {
                        if (!TextUtils.isEmpty(message)) {
                            CommonUtil.showToast(message);
                        }
                    } else {

                        CommonDialog.Builder builder = new CommonDialog.Builder(ActionWebview.this);
                        if (1 == isCancel) {
                            cancelText = null;
                        }
                        String okText = okButton;
                        if (TextUtils.isEmpty(okText)) {
                            okText = getString(R.string.kk_know);
                        }
                        if (TextUtils.isEmpty(cancelText)) {
                            cancelText = getString(R.string.kk_cancel);
                        }
                        CommonDialog dialog = builder.setTitle(title).setMessage(message)
                                .setPositiveButton(okText, commonDialog -> {
                                    if (!TextUtils.isEmpty(type) && type.equals("back")) {
                                        finish();
                                    } else {
                                        loadErrorJsUrl(functionString, functionParam, 1);
                                    }
                                })
                                .setNegativeButton(cancelText, v -> loadErrorJsUrl(functionString, functionParam, 0)).build();
                        if (1 == backUpdate) {
                            dialog.setCanceledOnTouchOutside(false);
                        } else {
                            dialog.setCanceledOnTouchOutside(true);
                        }
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Exposed to partner pages as KKShihan.
     */
    private class PartnerInterface {

        /**
         * Opens the login screen by class name and sets mShiHanFlag, so onResume reloads the page
         * with account data; a class that cannot be found ends the call quietly.
         */
        @JavascriptInterface
        public void login() {
            Intent intent = null;
            try {
                intent = new Intent(ActionWebview.this, Class.forName("com.galmeto.kk.account.UserLogin"));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            startActivity(intent);
            mShiHanFlag = true;
        }

        /**
         * Updates the share fields from the JSON, then on the main thread shows and binds the
         * share button when a share URL is set. Malformed JSON is only logged.
         */
        @JavascriptInterface
        public void shareInfo(String jsonString) {
            if (!TextUtils.isEmpty(jsonString)) {
                Logger.info(TAG, "===shareInfo " + jsonString);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.has(H5_SHARE_TITLE)) {
                        shareTitle = json.getString(H5_SHARE_TITLE);
                    }
                    if (json.has(H5_SHARE_CONTENT)) {
                        shareContent = json.getString(H5_SHARE_CONTENT);
                    }
                    if (json.has(H5_SHARE_URL)) {
                        shareUrl = json.getString(H5_SHARE_URL);
                    }
                    if (json.has(H5_SHARE_IMAGE)) {
                        shareImagUrl = json.getString(H5_SHARE_IMAGE);
                    }
                    if (mHandler != null)
                        mHandler.post(() -> {
                            if (!TextUtils.isEmpty(shareUrl)) {
                                rightBtn.setVisibility(View.VISIBLE);
                                initShareView();
                                isShowBack = false;
                            }
                        });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes a snapshot of userinfo as a JSON object string, under the same lock resetUserInfo
     * holds, so a half-built map is not read; an empty map gives {}.
     */
    private synchronized String getJsonUserinfo() {
        JSONObject jsObject = new JSONObject();
        for (Map.Entry<String, String> entry : userinfo.entrySet()) {
            try {
                jsObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.info(TAG, "json info keys=" + userinfo.keySet());
        return jsObject.toString();
    }

    /**
     * Passes resultInfo to gameAPIJS.onMessage inside single quotes, e.g. ok gives
     * javascript:gameAPIJS.onMessage('ok'); needs a live webView on the main thread.
     */
    private void onMessage(String resultInfo) {
        Logger.info(TAG, "onMessage =" + resultInfo);
        String jsUrl = "javascript:gameAPIJS.onMessage('" + resultInfo + "')";
        Logger.info(TAG, "loadJsUrl =" + jsUrl);
        webView.loadUrl(jsUrl);
    }

    /**
     * Serialises onProgressChanged calls; the work they post runs later, outside the lock.
     */
    private Object lock = new Object();

    /**
     * Result code that finish() reports; it stays RESULT_CANCELED until the page reports a ticket
     * purchase.
     */
    private int mRc = RESULT_CANCELED;

    /**
     * Downloads are handed to whatever app views the URL rather than being saved here.
     */
    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Resets the result to cancelled and runs back; with finish set by the close text, this leaves
     * the activity.
     */
    public void goFinish() {
        mRc = Activity.RESULT_CANCELED;
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /**
     * After closing, reports mRc with a dispatcher request only when logged in, not left through
     * onBackPressed, and given a positive room id. Every back press sets isBackPressed, including
     * one that only stepped back a page, and the close text also goes through onBackPressed. So
     * any earlier back suppresses the report.
     */
    @Override
    public void finish() {
        super.finish();
        if (!CommonSetting.getInstance().needsLogin() && !isBackPressed) {

            if (ServerUrl.KK_SHOP_VIP_URL.getUrl().equals(msTempUrl) && !CommonSetting.getInstance().needsLogin()) {
            }
            if (mRoomId > 0)
                RequestDispatcher.getInstance().sendRequest(2043, new Number[]{1L, mRc});
        }
    }

    /**
     * Detaches and destroys the WebView and nulls it, so posted runnables that check webView skip
     * their work; pending ones are also removed from mHandler.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.clearCache(true);
            webView.loadUrl("");
            webView.destroy();
            webView = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        msTempUrl = null;
        msUrl = null;

        isWeiXinBack = false;
        mShiHanFlag = false;
        needClearHistory = false;
    }

    /**
     * Moves webView only from INVISIBLE to VISIBLE, so a WebView that onReceivedError set GONE
     * stays hidden. It also hides the spinner, the loading text and the top bar.
     */
    private void showWebView() {
        if (webView.getVisibility() == View.INVISIBLE)
            webView.setVisibility(View.VISIBLE);
        if (mCenterProgressBar.getVisibility() == View.VISIBLE)
            mCenterProgressBar.setVisibility(View.GONE);
        if (mLoadingText.getVisibility() == View.VISIBLE)
            mLoadingText.setVisibility(View.GONE);
        if (mHTopProgressBar.getVisibility() == View.VISIBLE)
            mHTopProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reverse of showWebView; requires initViews to have run.
     */
    private void hideWebView() {
        if (webView.getVisibility() == View.VISIBLE)
            webView.setVisibility(View.INVISIBLE);
        if (mCenterProgressBar.getVisibility() == View.GONE)
            mCenterProgressBar.setVisibility(View.VISIBLE);
        if (mLoadingText.getVisibility() == View.GONE)
            mLoadingText.setVisibility(View.VISIBLE);
        if (mHTopProgressBar.getVisibility() != View.VISIBLE)
            mHTopProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the activity when isActivityBack holds, else goes back one page. Example: opened at A
     * and navigated to B, back shows A; back again leaves, because the URL now equals msTempUrl.
     */
    @Override
    public void onBackPressed() {

        isBackPressed = true;
        if (isActivityBack()) {
            mRc = Activity.RESULT_CANCELED;
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            webView.goBack();
        }

    }

    // 是否需要退出
    private boolean isActivityBack() {

        // Exit when the close text was used, no WebView exists, the current URL is the first one,
        // or there is no history. msTempUrl is set before initViews, so it is non-null whenever
        // webView is.
        return finish || webView == null || msTempUrl.equals(webView.getUrl()) || !webView.canGoBack();
    }

    @Override
    protected void onResume() {
        BaseActivityCallback.pageName = "180";
        super.onResume();
        if (webView != null) { // 需要刷新js变量
            // Returning from an activity a bridge started: the map is rebuilt, and the lucky-draw
            // page reloads while other pages get their onResume() called if they define one.
            if (mbFlag) {
                resetUserInfo();

                if (TextUtils.equals(title, getString(R.string.kk_room_more_game_lucky_draw))) {
                    String loadJsUrl = "javascript:location.reload()";
                    webView.loadUrl(loadJsUrl);
                    Logger.info(TAG, "load js=" + loadJsUrl);
                } else {
                    String loadJsUrl = "javascript:window.hasOwnProperty(\"onResume\") ? onResume() : void(0)";
                    webView.loadUrl(loadJsUrl);
                    Logger.info(TAG, "load js=" + loadJsUrl);
                }

            }
        }
        mbFlag = false;
        JSONObject jsonObj = new JSONObject();
        try {
            // app内链接地址
            jsonObj.put("actyUrl", msUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Steps back off the QQ chat URL left in the history.
        if (mbGotoQQ) {// 跳转qq再返回时需要回退
            webView.goBack();
            mbGotoQQ = false;
        }

        if (webView != null && mShiHanFlag) {// 登录返回时需要刷新
            refreshShiHanUrl();
            mShiHanFlag = false;
        }

        // After the WeChat pay app returns, the page reloads.
        if (webView != null && isWeiXinBack) {
            webView.reload();
            isWeiXinBack = false;
        }

    }

    /**
     * When logged in, requests the encrypted account and loads the URL that CommonUtil.buildWebUrl
     * makes from its user id and token; a failure or a destroyed WebView leaves the page as it is.
     */
    public void refreshShiHanUrl() {
        if (!CommonSetting.getInstance().needsLogin()) {
            TaskQueue.getInstance().add(new GetEncryptAccountReq(CommonSetting.getInstance().getSelfId(), CommonSetting.getInstance().getToken(),
                    2, iAction -> {
                if (iAction.isSuccess()) {
                    EncryptAccount account = iAction.getData();
                    if (account != null && webView != null) {
                        String url = CommonUtil.buildWebUrl(account.userId, account.token);
                        webView.loadUrl(url);
                    }
                }
            }));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Navigation handler for the app's own pages.
     */
    private class PageWebViewClient extends WebViewClient {

        /**
         * Tracks the new URL, rebuilds userinfo for it and resets the tag. The pay page returns
         * early when openPaymentMethods returns false; otherwise room and family URLs open
         * natively and the load proceeds.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            msUrl = url;
            // the user's info (and token) as this page may have it
            resetUserInfo();
            Logger.info(TAG, "onPageStarted...");

            setRechargePage();
            if (WEB_URL_PAY.equals(url) && !CommonUtil.openPaymentMethods(ActionWebview.this, -1L)) {
                return;
            }

            goOtherPage(url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Partner pages always show their own title. A page title is skipped when it is empty or
         * contains http, .com or .cn, so a title like m.example.com keeps the current header.
         * Those early returns also skip the history clearing below, leaving bOnNewInent set until
         * a later finished page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {


            if (url.contains(ConfigManager.getInstance().getAppConfig().partnerUrl))
                isShowH5Title = true;

            if (isShowH5Title && titleTextView != null) {
                String title = view.getTitle();
                if (TextUtils.isEmpty(title)) return;
                int index = TextUtils.indexOf(title, "http");
                if (index > -1) return;
                index = TextUtils.indexOf(title, ".com");
                if (index > -1) return;
                index = TextUtils.indexOf(title, ".cn");
                if (index > -1) return;

                titleTextView.setText(view.getTitle());
            }

            if (bOnNewInent) {
                webView.clearHistory();
                bOnNewInent = false;
            }
        }

        /**
         * Replaces the page with the error image; showWebView and hideWebView leave the GONE
         * WebView as it is.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Logger.info(TAG, "onreceiveerror");
            webView.setVisibility(View.GONE);
            findViewById(R.id.web_error_image).setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returns true when the link was handled here, false to let the WebView load it. The
         * checks run in order and the first match wins. Any URL without a special case is loaded
         * explicitly with loadUrl and reported as handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(TAG, "shouldOverrideUrlLoading...url=" + url);
            msUrl = url;
            boolean bReturn = false;
            setRechargePage();

            // QQ chat links open QQ only when its package's version code is 82 or more; otherwise
            // they are swallowed.
            if (url.startsWith("mqqwpa://im/chat")) {// qq临时回话

                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null && packageInfo.versionCode >= 82) {
                    // 已经安装qq
                    Logger.debug(TAG, "is installed");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mbGotoQQ = true;
                    startActivity(intent);
                    bReturn = true;
                } else {
                    // 没有安装qq
                    Logger.debug(TAG, "not installed");
                    bReturn = true;
                }
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                // Alipay app schemes open outside the app; a failed launch is logged and the link
                // still counts as handled.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Logger.error(TAG, "alipay launch failed: " + e);
                }

                return true;
            } else if (url.contains("alipay.com")) {
                // Alipay web pages and the pay gateway load in the WebView itself.
                bReturn = false;
            } else if (url.startsWith("https://pay.gateway.example")) {
                bReturn = false;
            } else if (url.contains("wx.tenpay.com")) {
                // On Android 4.4.3 and 4.4.4, tenpay URLs load normally. Elsewhere they are
                // reloaded here, with a partner Referer header only when the URL contains the
                // partner URL.
                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {// 处理兼容性的问题

                    bReturn = false;
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    if (url.contains(ConfigManager.getInstance().getAppConfig().partnerUrl))
                        extraHeaders.put("Referer", "https://mobile.partner.example");
                    view.loadUrl(url, extraHeaders);
                    bReturn = true;
                }
            } else if (url.startsWith("weixin://wap/pay?")) {
                // WeChat pay opens outside the app and sets isWeiXinBack so onResume reloads the
                // page.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                isWeiXinBack = true;
                bReturn = true;

            } else if (url.startsWith("https://apk.live5.example/paycenter/recharge_success.html")) {
                // Recharge success ends the activity with RESULT_OK.
                setResult(RESULT_OK);
                finish();
                bReturn = true;
            } else if (url.startsWith("sms:")) {
                String number = null;
                String smsBody = null;

                int addrStart = 4;
                if (url.startsWith("sms://")) {
                    addrStart = 6;
                } else if (url.startsWith("sms:")) {
                    addrStart = 4;
                }

                int qmark = url.indexOf("?body=");
                if (qmark >= 0) {
                    number = url.substring(addrStart, qmark);
                    smsBody = url.substring(qmark + 6);
                } else {
                    number = url.substring(addrStart);
                    smsBody = "";
                }
                if (smsBody == null)
                    smsBody = "";
                if (TextUtils.isEmpty(number)) {
                    return false;
                }
                CommonUtil.sendSms(ActionWebview.this, number, smsBody);
                return true;
            } else if (goOtherPage(url)) {
                // Room and family links open natively.
                bReturn = true;
            } else {
                // The partner pay-success page sets needClearHistory, so once its visit is
                // recorded the history is cleared and back cannot step behind it.
                view.loadUrl(url);
                if (url.startsWith("https://mobile.partner.example/h5/common/paysuccess.html"))
                    needClearHistory = true;

                // On the live-room request page the header switches to the table title.
                if (TextUtils.equals(title, getString(R.string.my_liveroom_request))) {
                    titleTextView.setText(R.string.my_liveroom_request_table);
                }

                bReturn = true;
            }
            return bReturn;

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.info(TAG, "onReceivedSslError...");
            // Cancels any load with a certificate error, so that page is not shown.
            handler.cancel();

        }

        /**
         * When needClearHistory is set, clears the history once, after the visit is recorded.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }
    }

    // 第三方用这个WebView
    private class ThirdPartyWebViewClient extends PageWebViewClient{

        /**
         * http and https links load in the WebView; any other scheme is blocked by returning true
         * and is not opened. Only msUrl is updated, so the parent's payment and SMS routing does
         * not apply, though the inherited onPageStarted still runs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(TAG, "ThirdPartyshouldOverrideUrlLoading...url=" + url);
            msUrl = url;
            return !url.startsWith("http");
        }
    }

}
