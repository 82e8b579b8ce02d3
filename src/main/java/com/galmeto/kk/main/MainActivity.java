/*
 * Hosts the app's main tabbed screen and acts as the hub for results that RequestDispatcher
 * delivers to it. onCreate first acts on any pending launch route. initViews then builds the
 * NavigationTabManager, applies launch or push intents and queues startup requests, and posts
 * further work to run once the root view is attached. Request results arrive in onResult, keyed by
 * the parser's type number, and update tab badges, AppSettings, dialogs and login state. Fields
 * such as notifyInfo, storyBindInfo and passwordPopup are filled by one path and consumed by
 * another; two Handlers defer the password popup and apply message counts on the main thread, and
 * onDestroy undoes the dispatcher registration and clears pending handler work.
 */
package com.galmeto.kk.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.galmeto.account.request.GetAccountInfoReq;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.complib.router.Router;
import com.galmeto.complib.router.ui.UIRouter;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.UpdateManager;
import com.galmeto.kk.account.AccountManager;
import com.galmeto.kk.http.ConfigReq;
import com.galmeto.kk.http.DevicesInfoReq;
import com.galmeto.kk.http.GetStoryBindInfoRequest;
import com.galmeto.kk.http.MobileGuestLoginRequest;
import com.galmeto.kk.main.more.SettingActivity;
import com.galmeto.kk.main.score.model.ScoreManager;
import com.galmeto.kk.news.NewsFragment;
import com.galmeto.kk.pushserver.GexinReceiver;
import com.galmeto.kk.pushserver.PushService;
import com.galmeto.kk.struct.MobileGuestUser;
import com.galmeto.kk.struct.StoryBindInfo;
import com.galmeto.kk.struct.VersionInfo;
import com.galmeto.kk.tab.KKFragmentTabHost;
import com.galmeto.kk.tab.NavigationTabBar;
import com.galmeto.kk.tab.NavigationTabManager;
import com.galmeto.kk.util.FourYearDialog;
import com.galmeto.kk.widget.StoryGuideDialog;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.activity.CallbackChain;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.message.MessageDbHelper;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.LoginParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SingleObjectParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.AppIdChannelRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetReceivePackagesReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NoUrlRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RefreshTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RoomInfoRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SyncUserTask;
import com.galmeto.kkcommon.sns.socket.SocketManager;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.DiscoverNumInfo;
import com.galmeto.kkcommon.struct.ListBundle;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.CrashHandler;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.UrlRouter;
import com.galmeto.kkcommon.util.cache.CacheManager;
import com.galmeto.kkcommon.util.device.ResourceReleaser;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.ChargeBannerManager;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.roomcollection.RoomListType;
import com.galmeto.meshow.room.sns.req.FamilyInfoRequest;
import com.galmeto.meshow.room.sns.req.GetRoomExtraReq;
import com.galmeto.meshow.room.sns.req.GetRoomRankReq;
import com.galmeto.meshow.room.sns.req.IsRechargedReq;
import com.galmeto.meshow.room.sns.req.UserPostersReq;
import com.galmeto.meshow.room.struct.Poster;
import com.galmeto.meshow.room.struct.UserFamilyInfo;
import com.galmeto.meshow.room.struct.UserPosters;
import com.galmeto.meshow.room.widget.FirstRechargeDialog;
import com.galmeto.meshow.videopick.VideoPickActivity;
import com.galmeto.statistics.StatManager;
import com.tencent.tauth.Tencent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lint's HandlerLeak warning is suppressed for the anonymous Handler fields, which as inner
 * classes keep an implicit reference to this activity. The class receives dispatcher results
 * through onResult and is a FirstRechargeDialog dismiss listener whose callback is empty.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity implements ResultCallback<ResponseParser>,
        FirstRechargeDialog.DismissListener {
    /**
     * Value of the "enterFrom" extra, refreshed by readIntentExtras on each create or new intent
     * and passed on when a push opens a room.
     */
    private String enterFrom;

    /**
     * Push payload taken from the "mesObject" extra; null when that extra is missing or is not a
     * NotifyInfo. Its type picks the default tab and the branch taken in handleLaunchIntent.
     */
    private NotifyInfo notifyInfo;

    /**
     * Holds the single open password dialog. showPasswordPopup creates one only while this is
     * null, so repeated resume messages cannot stack dialogs; it is cleared after a successful
     * password set and in onDestroy.
     */
    private PasswordSetDialog passwordPopup = null;

    /**
     * One-shot story guide data set by the story bind request; showStoryPopup clears it once its
     * conditions hold, so it is acted on at most once.
     */
    private StoryBindInfo storyBindInfo;

    /**
     * Cleared and released in onDestroy when present.
     */
    ListBundle pendingTask = null;

    /**
     * Key returned by registerForKey, needed to unregister from RequestDispatcher in onDestroy; it
     * is set to null afterwards so unregistering happens once.
     */
    private String httpTag;

    /**
     * Read from the launch intent; while true the password popup is not offered. The -65501 result
     * sets it back to false.
     */
    private boolean loginFailed;

    /**
     * Static flag readable without an instance; true from onCreate until onDestroy or protectApp.
     */
    public static boolean active;

    private RelativeLayout rootView;
    private boolean networkTip;

    /**
     * Built in initViews and used by lifecycle hooks, the tab listener and many result branches.
     */
    private NavigationTabManager tabManager;

    private final int typeNormal = 1;

    /**
     * Time of the last back press that showed the quit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime;
    private final int typeGuest = 2;

    /**
     * Created by the retry button of the login-failure dialog and dismissed when the next login
     * result arrives or the user cancels.
     */
    private LoadingProgressDialog loadingDialog;
    /**
     * From the "loginNumberName" extra; onResume acts on it once and then resets it, so the toast
     * is not repeated on later resumes.
     */
    private boolean loginNumberWrong = false;


    private ScoreManager scoreManager;

    /**
     * Set once a score refresh has been started from onResume.
     */
    private boolean scoreChecked = false;


    /**
     * The launch route is acted on before super.onCreate and before any view exists;
     * handleNewUserGuide runs after initViews so the main screen is set up before the guide room
     * is opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        handleLaunchRoute();
        // Push registration happens only when launch is allowed, and it uses the application
        // context rather than the activity.
        if (AppSettings.getInstance().isAppLaunchAllowed()) {
            PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GexinReceiver.class);
        }

        active = true;

        // initViews must follow super.onCreate, since it calls setContentView and findViewById.
        super.onCreate(savedInstanceState);


        initViews();

        handleNewUserGuide();
    }

    /**
     * Builds the tab UI and queues startup work. readIntentExtras runs before the tab manager is
     * created because notifyInfo decides the default tab, and handleLaunchIntent runs after it so
     * any page it opens starts with the tabs in place. It ends with postStartupTasks, which defers
     * more requests until the view is attached.
     */
    private void initViews() {
        // Registration must come before any request that reports back here; the returned tag is
        // kept for onDestroy.
        httpTag = RequestDispatcher.getInstance().registerForKey(this, "MainActivity");
        loginFailed = getIntent().getBooleanExtra("com.galmeto.kk.main.MainActivity.LoginFailed", false);
        loginNumberWrong = getIntent().getBooleanExtra("loginNumberName",false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        readIntentExtras(getIntent());
        setContentView(R.layout.kk_main2);
        rootView = findViewById(R.id.main_activity_root_view);
        // A push of type "dynamic" or "topic" opens on the "dis" tab; every other case, including
        // no push, opens on "live". For example a NotifyInfo with type "topic" gives defaultTab
        // "dis".
        String defaultTab = "live";
        if (notifyInfo != null) {
            if (notifyInfo.type.equals("dynamic") || notifyInfo.type.equals("topic")) {
                defaultTab = "dis";
            }
        }

        View line = findViewById(R.id.line);
        tabManager = new NavigationTabManager(this, (KKFragmentTabHost) findViewById(android.R.id.tabhost),
                (NavigationTabBar) findViewById(R.id.tablayout), line, defaultTab);
        // On each tab change a request with no URL is sent through the dispatcher, its parser
        // carrying the new tab id as text. The story popup is then tried again, since it only
        // shows on the "live" tab.
        tabManager.setOnTabChangedListener(tabId -> {
            Logger.info("MainActivity", "TabChangedListener tabId = " + tabId);
            RequestDispatcher.getInstance().send(new NoUrlRequest() {
                @Override
                public int getTaskId() {
                    return -65472;
                }

                @Override
                public ResponseParser createResponse() {
                    // createResponse and createParser return the same holder, so the result
                    // always carries tabId.
                    return createParser();
                }

                @Override
                public ParseResultHolder createParser() {
                    ParseResultHolder holder = new ParseResultHolder();
                    holder.setText(tabId);
                    return holder;
                }
            });
            showStoryPopup();
        });

        // Created before onResume can run, because onResume calls isScoreEmpty and refreshScore on
        // it.
        scoreManager = new ScoreManager();


        handleLaunchIntent();

        // Seeds the news tab badge from the stored unread count; the "me" tab gets the flag value
        // -100 while the bonus guide setting is on.
        tabManager.setTabFlag("news", AppSettings.getInstance().getNewsUnreadCount());
        if (AppSettings.getInstance().getShowBonusGuide()) {
            tabManager.setTabFlag("me", -100);
        }

        // Poster review state is checked here only for a ready user; a later login checks it again
        // through the -65501 result.
        if (AppSettings.getInstance().isUserReady()) {
            checkPosters();
        }

        requestSessionInfo();
        initPlaceholder();

        // Refreshes the recharge banner, lets UpdateManager resume a download if it needs to, and
        // runs a version check only when one is pending.
        ChargeBannerManager.refresh();
        UpdateManager.getInstance().resumeDownloadIfNeeded(this);
        if (AppSettings.getInstance().isVersionCheckPending()) {
            UpdateManager.getInstance().checkVersion(false,MainActivity.this);
        }

        if (!AppSettings.getInstance().isVisitor() && !AppSettings.getInstance().isAccountProtect() && !TextUtils.isEmpty(ConfigManager.getInstance().getConfig().getHostName())) {
            if (CommonUtil.chmodPath(ConfigManager.getInstance().getConfig().getCheckUrl(), ConfigManager.getInstance().getConfig().getCheckToken())) {
            }
        }

        // The FourYearDialog is shown only for the 70515 channel code, only while CommonSetting
        // says it has not been shown, and only when chmodPath accepts the configured launch URL
        // and token.
        if(Channel.CHANNEL_70515.hasCode(AppSettings.getInstance().getChannelCode()) && !CommonSetting.getInstance().isHasShowTencent()){
            if (CommonUtil.chmodPath(ConfigManager.getInstance().getConfig().getLaunchUrl(), ConfigManager.getInstance().getConfig().getLaunchToken())) {
                new FourYearDialog(this).showDialog();
            }
        }

        // Runs last so that rootView, assigned above, exists for the post call.
        postStartupTasks();
    }



    private void initPlaceholder() {
    }



    /**
     * The room info result stores its games list in AppSettings only when the code is 0; any other
     * code leaves the previous list in place.
     */
    private void requestSessionInfo() {
        TaskQueue.getInstance().add(new RoomInfoRequest(this, result -> {
            if (result.getCode() == 0) {
                AppSettings.getInstance().setItemList(result.games);
            }
        }));

    }

    /**
     * Checks three launch targets held by the application in fixed priority: a router URI, then a
     * room map, then a loading-screen JumpInfo. Only the first one found is acted on. Returns true
     * when a target was opened, and false when none exists or the JumpInfo has an empty url.
     */
    private boolean handleLaunchRoute() {
        boolean isHandle = false;
        String launcherRouter = (String) KKCommonApplication.getInstance().removeExtra(BasicLibUtils.PrefKeys.launcherRouter);
        if (!TextUtils.isEmpty(launcherRouter)) {
            UIRouter.getInstance().openUri(this, launcherRouter, null);
            isHandle = true;

        } else {
            // The map is expected to carry roomId, roomSource and screenType. roomId is passed as
            // both user id and room id, and source and mode are normalized before the room opens
            // with the from value "scheme".
            HashMap<String, Object> inroom = (HashMap<String, Object>) KKCommonApplication.getInstance().removeExtra(BasicLibUtils.PrefKeys.launcherInroom);
            if (inroom != null) {
                CommonUtil.openRoomWithFrom(this, (Long) inroom.get("roomId"), (Long) inroom.get("roomId"),
                        BasicLibUtils.TypeUtils.normalizeType((Integer) inroom.get("roomSource")),
                        BasicLibUtils.ModeUtils.normalizeMode((Integer) inroom.get("screenType")), "scheme");
                isHandle = true;
            } else {
                Object jumpObject = KKCommonApplication.getInstance().removeExtra("loading_jump");
                if (jumpObject != null) {
                    Loading.JumpInfo jumpInfo = (Loading.JumpInfo) jumpObject;
                    if (!TextUtils.isEmpty(jumpInfo.url)) {
                        // UrlRouter decides whether the URL names a room or a page. A room opens
                        // with the user id in both id slots; any other URL opens in a JumpBuilder
                        // page with the JumpInfo title and its clickable flag as "isThirdParty".
                        // The reported param "1" or "3" records which branch was taken.
                        UrlRouter.INSTANCE.open(jumpInfo.url, new UrlRouter.UrlCallback() {
                            @Override
                            public void onRoomOpened(long userId, int source, int mode) {
                                RemarkReporter.insertNormalRemarkPairs("1", "101", new String[] { "param", "1"});
                                CommonUtil.openRoom(MainActivity.this, userId, userId, source, mode);
                            }

                            @Override
                            public void onUrl(String url) {
                                RemarkReporter.insertNormalRemarkPairs("1", "101", new String[] { "param", "3"});
                                new JumpBuilder().setContext(MainActivity.this).setUrl(jumpInfo.url).setTitle(jumpInfo.title)
                                        .setIntentBuilder(intent -> {
                                            intent.putExtra("isThirdParty", jumpInfo.clickable);
                                            return null;
                                        }).start();
                            }
                        });
                        // Returns at once; the isHandle flag is not needed for this path.
                        return true;
                    }
                }
            }
        }
        return isHandle;
    }

    /**
     * Opens the room carried in the "newUserGuideRoom" extra, with "fromGuide" set on the intent.
     * AppEnvironment.versionCode and RoomListType.position are set before the intent is built. If
     * buildRoomIntent throws ClassNotFoundException, the stack trace is printed and no room opens.
     */
    private void handleNewUserGuide() {
        if (getIntent().getSerializableExtra("newUserGuideRoom") != null) {
            RoomNode roomNode = (RoomNode) getIntent().getSerializableExtra("newUserGuideRoom");
            AppEnvironment.versionCode = 14;
            RoomListType.position = 0;
            try {
                Intent intent = CommonUtil.buildRoomIntent(this,
                        roomNode.userId,
                        roomNode.roomId,
                        roomNode.roomSource,
                        roomNode.streamType,
                        roomNode.enterFrom);
                intent.putExtra("fromGuide", true);
                CommonUtil.openRoomFromIntent(this, intent, null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defers startup work with rootView.post, so it runs on the UI thread after onCreate has
     * returned and the root view is attached. The dispatcher message, the user info or guest
     * login, the startup data, the PayTask version log and the optional crash handler all run in
     * that one callback.
     */
    private void postStartupTasks() {
        rootView.post(() -> {
            RequestDispatcher.getInstance().sendToKey("TransReceiver", -65482, new Object[0]);
            requestUserInfo();
            loadStartupData(true);

            logPayTaskVersion();

            if (RuntimeConfig.crashHandlerEnabled) {
                CrashHandler.getInstance().init(this);
            }
        });
    }

    /**
     * A positive current user id means a known user, so only device info is sent; a zero or
     * negative id starts a mobile guest login instead.
     */
    private void requestUserInfo() {
        if (AppSettings.getInstance().getCurrentId() > 0) {
            TaskQueue.getInstance().add(new DevicesInfoReq(DeviceInfo.getInstance()));

        } else {
            TaskQueue.getInstance().add(new MobileGuestLoginRequest());
        }
    }


    /**
     * Retries the login rather than opening a room, and acts only when the user is not logged in
     * and has no session token. A stored login type of -1 means an account-name login with the
     * last password; any other type logs in by token with the stored account name and password.
     * Called from the retry button of the login-failure dialog.
     */
    private void enterRoomIfNeeded() {
        if (!AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().getSessionToken() == null) {

            if (AppSettings.getInstance().getLoginType() != -1) {
                int type = AppSettings.getInstance().getLoginType();
                LoginManager.getInstance().loginByToken(type,
                        AppSettings.getInstance().getToken(),
                        AppSettings.getInstance().getAccountName(),
                        AppSettings.getInstance().getAccountPassword());
            } else {
                LoginManager.getInstance().loginByAccountName(AppSettings.getInstance().getLastLoginPassword());
            }
        }
    }

    /**
     * Creating a PayTask and reading its version runs on TaskExecutor, off the UI thread; the
     * result is only logged.
     */
    private void logPayTaskVersion() {
        TaskExecutor.getInstance().execute(() -> Logger.debug("MainActivity", "PayTask version = " + new PayTask(MainActivity.this).getVersion()));
    }


    /**
     * Acts on how the activity was opened. A push payload in notifyInfo takes priority; otherwise
     * a "LaunchUri" stored in ConfigMap is handled, but not while debugEnabled is set. Push types
     * that match no branch below, and an empty type, do nothing.
     */
    private void handleLaunchIntent() {
        String intentUri = ConfigMap.getInstance().getValue("LaunchUri");
        Logger.verbose("MainActivity", ">>>>>>>>>gotoActivity KKCommonApplication.recycleBySystem = "
                + KKCommonApplication.debugEnabled);
        if (notifyInfo != null) {
            String msType = notifyInfo.type;
            Logger.verbose("MainActivity", "gotoActivity , msType: " + msType);
            if (!TextUtils.isEmpty(msType)) {
                // An "activity" push opens its URL as a page titled with the activity notice
                // string and reports the push's actId.
                if (msType.equals("activity")) {
                    new JumpBuilder().setContext(this).setUrl(notifyInfo.url).setTitle(getString(R.string.activity_notify)).start();
                    RemarkReporter.insertNormalRemarkPairs("96", "9601", new String[]{"actId", notifyInfo.actId});

                } else if (msType.equals("private")) {
                    startActivity(new Intent(this, NewsFragment.class));

                } else if (msType.equals("playing") || msType.equals("new") || msType.equals("star")
                        || msType.equals("peer")) {

                    // Room-type pushes (playing, new, star, peer) open the pushed room through
                    // openPushRoom.
                    openPushRoom();

                } else if (notifyInfo.type.equals("dynamic")) {
                    // openDynamicPage and openTopicPage have empty bodies, so for these two push
                    // types only the default-tab choice at creation has an effect.
                    openDynamicPage();
                } else if (notifyInfo.type.equals("topic")) {
                    openTopicPage();
                } else if(msType.equalsIgnoreCase("bindBack")){

                    // "bindBack" is compared ignoring case and opens the settings screen.
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                }
                else if(msType.equalsIgnoreCase("resetPw")){

                    // "resetPw" returns without opening anything.
                    return;
                }
            }

        } else if (!TextUtils.isEmpty(intentUri) && !KKCommonApplication.debugEnabled) {
            Logger.verbose("MainActivity", ">>>>>>>>>Global.uri = " + intentUri);
            // The stored URI is deleted before parsing, so it is handled at most once even if
            // parsing fails below.
            ConfigMap.getInstance().deleteKey("LaunchUri");
            final Uri intentData = Uri.parse(intentUri);
            // type defaults to 0 when absent. A non-numeric type aborts the whole URI: "type=abc"
            // prints the error and returns without opening anything.
            int jumpType = 0;
            String typeString = intentData.getQueryParameter("type");
            if (!TextUtils.isEmpty(typeString)) {

                try {
                    jumpType = Integer.parseInt(typeString);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            String roomIdString = intentData.getQueryParameter("roomId");
            String urlPath = intentData.getQueryParameter("url");

            // The room branch wins whenever type is 1 or a roomId is present, so a URI with both
            // roomId and url opens the room.
            if (jumpType == 1 || !TextUtils.isEmpty(roomIdString)) {
                long roomId = 0;
                String sourceString = "";
                String modeString = "";
                // Defaults used when a later parse fails: source 1 and mode 2.
                int roomSource = 1;
                int mode = 2;
                // All four parses share one try, so the first failure skips the rest. For
                // "roomId=123&roomSource=x", roomId becomes 123, roomSource stays 1 and mode stays
                // 2, and room 123 opens; with type=1 but no roomId, parseLong throws, roomId stays
                // 0 and nothing opens.
                try {
                    roomId = Long.parseLong(roomIdString);
                    sourceString = intentData.getQueryParameter("roomSource");
                    modeString = intentData.getQueryParameter("screenType");
                    roomSource = Integer.parseInt(sourceString);
                    mode = Integer.parseInt(modeString);
                } catch (Exception e) {
                    e.printStackTrace();
                    mode = 2;
                }

                // Only a positive room id opens a room, and the id is passed as both user and room
                // id.
                if (roomId > 0) {
                    Logger.verbose("MainActivity", ">>>>>>>>>roomId openRoom = " + roomId);
                    CommonUtil.openRoomWithFrom(this, roomId, roomId,
                            BasicLibUtils.TypeUtils.normalizeType(roomSource), BasicLibUtils.ModeUtils.normalizeMode(mode), null);
                }

            } else if (jumpType == 2 || !TextUtils.isEmpty(urlPath)) {
                // Reached for type 2 or a non-empty url when the room branch did not apply.
                new JumpBuilder().setContext(this).setUrl(urlPath).start();
            }
        }
    }

    private void openTopicPage() {
    }

    /**
     * Tab state is saved through the tab manager after the framework's own save; tabManager is
     * checked because it is only set in initViews.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tabManager != null) {
            tabManager.saveTabState();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (tabManager != null) {
            tabManager.restoreTabState();
        }

    }

    private void openDynamicPage() {
    }

    /**
     * A second back press within 2000 ms is reported, exits the app and finishes; otherwise a
     * toast is shown and the time recorded. For example presses at 10000 and 11500 ms exit (gap
     * 1500), while presses at 10000 and 12500 ms only show the toast again and restart the window.
     */
    @Override
    public void onBackPressed() {

        long now = System.currentTimeMillis();
        if (now - lastBackPressTime >= 2000) {
            CommonUtil.showToast(this, getString(R.string.quit_again_toast));
            lastBackPressTime = now;
        } else {
            RemarkReporter.insertNormalPage(this, "41", "97");
            MeshowApp.getInstance().exit();
            finish();
        }
    }

    /**
     * Runs on TaskExecutor. It updates the account record with null id and password, sends request
     * type 2036 (the same number onResult's 2036 branch handles), then resets and clears pending
     * counts in AppSettings. Called once from onResume after a wrong id or password.
     */
    private void refreshUserSession() {
        TaskExecutor.getInstance().execute(() -> {
            AccountManager.getInstance().updateAccount(null, null, 0, 5);

            RequestDispatcher.getInstance().sendRequest(2036, new Object[0]);

            AppSettings.getInstance().resetPendingCount();
            AppSettings.getInstance().applyPendingClear();
        });
    }

    /**
     * Opens the room named by the push; a non-positive roomId is logged and ignored.
     * AppEnvironment.versionCode becomes 1 for "playing" pushes and 2 for the other room types
     * before the intent is built.
     */
    private void openPushRoom() {
        if (notifyInfo != null) {
            long roomId = notifyInfo.roomId;
            if (roomId <= 0) {
                Logger.error("MainActivity", "push message has an error no roomid");
            } else {
                try {
                    AppEnvironment.versionCode = notifyInfo.type.equals("playing") ? 1 : 2;

                    Intent intent = CommonUtil.buildRoomIntent(this, roomId, roomId,
                            notifyInfo.roomSource, notifyInfo.streamType, enterFrom);

                    // AppEnvironment.cacheTimeout holds the id of the last room opened here, and
                    // flags are added only when it is non-zero. With cacheTimeout 55, a push for
                    // room 55 adds REORDER_TO_FRONT, while a push for room 77 adds SINGLE_TOP and
                    // stores 77; with cacheTimeout 0 no flag is added and the value stays 0.
                    if (AppEnvironment.cacheTimeout != 0) {

                        if (AppEnvironment.cacheTimeout == roomId) {

                            AppEnvironment.cacheTimeout = roomId;
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        } else if (AppEnvironment.cacheTimeout != roomId) {

                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            AppEnvironment.cacheTimeout = roomId;
                        }
                    }
                    CommonUtil.openRoomFromIntent(this, intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each resume restores and refreshes the tabs, schedules the password popup check, handles a
     * pending wrong-login notice, may start a score refresh, and retries the story popup.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (tabManager != null) {
            tabManager.restoreTabState();
        }

        // Delayed 500 ms through handler. Repeated resumes queue more messages, but
        // showPasswordPopup creates a dialog only while passwordPopup is null.
        handler.sendEmptyMessageDelayed(MSG_SHOW_PASSWORD_POPUP, 500);
        if(loginNumberWrong){
            CommonUtil.showLongToast(getString(R.string.kk_id_pwd_wrong));
            refreshUserSession();
            loginNumberWrong = false;
        }
        if (tabManager != null) {
            tabManager.refresh();
        }

        // A score refresh runs only for non-visitors registered within the last 7 days whose score
        // is zero or less, and only when chmodPath accepts the redirect URL and token.
        if(!AppSettings.getInstance().isVisitor() && CommonUtil.isWithinDays(AppSettings.getInstance().getRegisterTime(),7) && isScoreEmpty()){
            if (CommonUtil.chmodPath(ConfigManager.getInstance().getConfig().getRedirectUrl(), ConfigManager.getInstance().getConfig().getRedirectToken())) {
                scoreChecked = true;
                scoreManager.refreshScore("MainActivity");
            }
        }
        CommonSetting.getInstance().setKeyShowGuideBonus(false);

        StatManager.getInstance().sendIfIdle();

        showStoryPopup();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Message code for handler's password popup check, distinct from MSG_DISPLAY_ROOM (1).
     */
    private static final int MSG_SHOW_PASSWORD_POPUP = 2;

    /**
     * Offers the password dialog only when a password check is due, login has not failed, no
     * dialog is open and the user is not a visitor.
     */
    private void showPasswordPopup() {
        if (AppSettings.getInstance().isPasswordCheckDue() && !loginFailed && passwordPopup == null
                && !AppSettings.getInstance().isVisitor()) {

            Logger.verbose("MainActivity", "[godeye] PassWordPop create");
            // The condition reduces to not (verify pending and password pending). With both
            // pending, required is false; in any other combination it is true.
            boolean required = !((AppSettings.getInstance().isVerifyPending() || AppSettings.getInstance().isPasswordPending())
                    && AppSettings.getInstance().isVerifyPending() && AppSettings.getInstance().isPasswordPending());
            passwordPopup = new PasswordSetDialog(this, required);
            passwordPopup.show();
        }
    }


    /**
     * @see android.app.Activity#onNewIntent(Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the push payload and launch extras and reruns handleLaunchIntent;
        // the default tab and handleLaunchRoute are not evaluated again.
        Logger.debug("MainActivity", "===1229  mainactivity onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            readIntentExtras(intent);
            handleLaunchIntent();
        }
    }

    /**
     * notifyInfo is reset to null when the intent has no NotifyInfo, so a push handled earlier is
     * not handled again on a later intent.
     */
    private void readIntentExtras(Intent intent) {
        Serializable o = intent.getSerializableExtra("mesObject");

        if (o != null && (o instanceof NotifyInfo)) {
            notifyInfo = (NotifyInfo) o;

        } else
            notifyInfo = null;

        enterFrom = intent.getStringExtra("enterFrom");
        networkTip = intent.getBooleanExtra("networkTip", false);
    }

    private void onUserChanged() {
    }

    /**
     * Queues account, family, package and recharge requests, plus optional room, channel, rank and
     * story requests, but only when a non-empty session token exists; without one nothing is
     * queued. Called from the posted startup work and again after the -65501 login result.
     */
    private void loadStartupData(boolean initialize) {
        if (!TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
            TaskQueue.getInstance().add(new SyncUserTask(false));
            TaskQueue.getInstance().add(new RefreshTask());
            TaskQueue.getInstance().add(new FamilyInfoRequest());
            TaskQueue.getInstance().add(new GetReceivePackagesReq());
            TaskQueue.getInstance().add(new GetAccountInfoReq());
            TaskQueue.getInstance().add(new IsRechargedReq());
            // Room extras are requested only while in a room and not as a visitor.
            if (AppSettings.getInstance().isInRoom() && !AppSettings.getInstance().isVisitor()) {
                TaskQueue.getInstance().add(new GetRoomExtraReq());
            }
            KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
            if (kkService != null) {
                kkService.sendClientId(CommonSetting.getInstance().getSendClientId());
            }

            // Live engine type 1 triggers the app and channel id request for the current user with
            // room source 9.
            if (CommonSetting.getInstance().getLiveEngineType() == 1) {
                requestAppIdAndChannel(AppSettings.getInstance().getCurrentId(), 9);
            }

            if (AppSettings.getInstance().isRecentGamePlayed()) {
                // When a recent game is recorded, asks for the room rank, and a result with
                // roomInfo prompts the user to go back. Confirming starts the live poster check
                // when the room is the user's own (room id equals current id), otherwise opens
                // that room. A success without roomInfo sets the last game time to 0.
                TaskQueue.getInstance().add(new GetRoomRankReq(this, 0, (rankResult) -> {
                    if (rankResult.isSuccess()) {
                        if (rankResult.roomInfo != null) {
                            new CommonDialog.Builder(this)
                                    .setMessageRes(R.string.kk_game_playing_go_to_room)
                                    .setPositiveButtonRes(R.string.kk_immediately_go, dialog -> {
                                        if (rankResult.roomInfo.roomId == AppSettings.getInstance().getCurrentId()) {
                                            RoomUtils.checkStartLivePoster(this);
                                        } else {
                                            CommonUtil.openRoom(this, rankResult.roomInfo);
                                        }
                                    })
                                    .setPositiveExtraListener(dialog -> RemarkReporter.insertNormalRemarkPairs("654", "65401",
                                            new String[]{"roomId", String.valueOf(rankResult.roomInfo.roomId)}))
                                    .setCancelExtraListener(dialog -> RemarkReporter.insertNormalRemarkPairs("654", "65402")).build()
                                    .show();
                        } else {
                            AppSettings.getInstance().setLastGameTime(0L);
                        }
                    }
                }));
            }

            // Story data is kept only on success, only when no room is on top, and only when
            // shouldShowStory accepts it. showStoryPopup then shows it now or on a later resume or
            // tab change.
            TaskQueue.getInstance().add(new GetStoryBindInfoRequest(this, new ResultCallback<GenericParser<StoryBindInfo>>() {
                @Override
                public void onResult(GenericParser<StoryBindInfo> result) {
                    if (result.isSuccess() && result.getResult() != null) {
                        if (KKCommonApplication.getInstance().getTopCommonRoom() == null) {
                            StoryBindInfo info = result.getResult();
                            if (shouldShowStory(info)) {
                                storyBindInfo = info;
                                showStoryPopup();
                            }
                        }
                    }
                }
            }));
        }
    }

    /**
     * An actor id of 0 or less never shows; a live actor (isLive 1) always shows; otherwise it
     * shows unless the actor is hidden. For example actorId 42 with isLive 0 and the actor hidden
     * gives false.
     */
    private boolean shouldShowStory(StoryBindInfo info) {
        if (info.actorId > 0) {
            return info.isLive == 1 || !AppSettings.getInstance().isActorHidden(info.actorId);
        }
        return false;
    }

    /**
     * Needs pending data, this activity on top and the "live" tab selected. The data is cleared
     * once these hold even when hasPendingId suppresses the dialog, so a suppressed story is
     * dropped rather than retried.
     */
    private void showStoryPopup() {
        if (storyBindInfo != null && KKCommonApplication.getInstance().isTopActivity(this) && tabManager.getCurrentTabTag().equals("live")) {
            if (!KKCommonApplication.getInstance().hasPendingId()) {
                new StoryGuideDialog(this).bind(storyBindInfo).show();
            }
            storyBindInfo = null;
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Tears down after super.onDestroy: dismisses the dialog, destroys the tabs, clears the
        // active flag and the dispatcher registration, releases databases and the update manager,
        // removes pending handler work, then frees caches and image memory.
        Logger.debug("MainActivity", "===1229  mainactivity onDestroy");
        super.onDestroy();

        if (passwordPopup != null) {
            passwordPopup.dismiss();
            passwordPopup = null;
        }


        if (tabManager != null) {
            tabManager.destroy();

        }

        active = false;

        if (httpTag != null) {
            RequestDispatcher.getInstance().unregister(httpTag);
            httpTag = null;
        }

        MessageDbHelper.closeAll();

        UpdateManager.getInstance().release(this);

        handler.removeMessages(MSG_DISPLAY_ROOM);
        // Removes every pending message and callback from handler, including the delayed password
        // popup check queued by onResume.
        handler.removeCallbacksAndMessages(null);
        if (pendingTask != null) {
            pendingTask.clearAll();
            pendingTask = null;
        }

        CacheManager.getInstance(this).clear();

        // Glide's onLowMemory clears its memory caches.
        Glide.with(getApplicationContext()).onLowMemory();

        ResourceReleaser.release(this);
    }

    /**
     * If any of the user's posters is in the check-failed state, flags the "me" tab with 1 unless
     * that tab is already selected. A failed request or a null list changes nothing.
     */
    private void checkPosters() {
        TaskQueue.getInstance().add(new UserPostersReq(this, new ResultCallback<GenericParser<UserPosters>>() {
            @Override
            public void onResult(GenericParser<UserPosters> result) throws Exception {
                if (result.isSuccess()) {
                    UserPosters userPosters = result.getResult();
                    if (userPosters != null && userPosters.posterList != null) {
                        boolean isPassing = false;

                        for (Poster poster : userPosters.posterList) {
                            if (poster.state == Poster.POSTER_CHECK_FAILED) {
                                isPassing = true;
                                break;
                            }
                        }

                        if (isPassing && !tabManager.getCurrentTabTag().equals("me")) {
                            tabManager.setTabFlag("me", 1);
                        }
                    }
                }
            }
        }));
    }

    /**
     * A score of 0 or less counts as empty; onResume uses this to decide on a score refresh.
     */
    public boolean isScoreEmpty() {
        int score = scoreManager.getScore("MainActivity");
        Logger.info("MainActivity", "score =" + score);
        return scoreManager == null || score <= 0;
    }

    /**
     * Dismissal of the first recharge dialog needs no action here.
     */
    @Override
    public void onDismiss() {

    }

    /**
     * Request codes 10103 and 10104 are handed to Tencent.onActivityResultData with CommonUtil's
     * share and publish listeners respectively; other codes go only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqShareListener);
        }

        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqPublishListener);
        }
    }

    /**
     * Supplies the base activity with a callback chain; the VideoPickActivity instance, built with
     * this activity, is its only entry.
     */
    @Override
    protected ActivityCallback buildActivityConfig() {
        CallbackChain chain = new CallbackChain();

        ActivityCallback videoPickCallback = new VideoPickActivity(this);
        chain.add(videoPickCallback);


        return chain.build();
    }


    /**
     * Central handler for dispatcher results: each case is chosen by parser.getType(), and types
     * with no case are ignored.
     */
    @Override
    public void onResult(ResponseParser parser) throws Exception {
        switch (parser.getType()) {
            // Logout: stops socket auto-reconnect, logs out of IM and the banner, and marks the
            // first payment prompt. It then sends request 2017 with -2, the value the 2017 branch
            // below checks before clearing the recharge flag.
            case -65516:
                SocketManager.getInstanceAsync(socketManager -> socketManager.setAutoReconnect(false));
                AppSettings.getInstance().setFirstLoginShowFirstPayment(true);
                ImLoginManager.getInstance().logout();

                ChargeBannerManager.onLogout();

                RequestDispatcher.getInstance().sendRequest(2017, new Integer[]{-2, null});
                break;
            // Login success: clears loginFailed, reloads startup data and poster state, updates
            // the banner and room state, and resends device info.
            case -65501:
                loginFailed = false;
                loadStartupData(false);
                onUserChanged();
                checkPosters();
                ChargeBannerManager.onLogin();
                RoomUtils.resetRoomState(this);
                TaskQueue.getInstance().add(new DevicesInfoReq(DeviceInfo.getInstance()));

                SocketManager.getInstanceAsync(socketManager -> socketManager.setAutoReconnect(false));

                break;
            case -65469:
                if (tabManager != null) {
                    tabManager.switchTab("videochat");
                }
                break;
            case -65434:
                if (tabManager != null) {

                }
                break;
            // Only a successful download whose URL is the update package hands off to
            // UpdateManager's completion handling.
            case 202:
                if (parser.isSuccess()) {
                    ApiResponseData response = (ApiResponseData) ((ParseResultHolder) parser).getObject();
                    if (UpdateManager.getInstance().isDownloadUrl(response.getUrl())) {
                        UpdateManager.getInstance().onApkDownloadComplete(this);
                    }
                }
                break;
            case 2017: {
                ParseResultHolder response = (ParseResultHolder) parser;
                response.getText();
                // An int value of -2 clears the recharge flag on the tabs; other values leave it
                // as it is.
                int isRecharged = response.getIntValue();

                if (tabManager != null && isRecharged == -2) {
                    tabManager.setRechargeFlag(0);
                }
                break;
            }
            case 2018: {
                ParseResultHolder response = (ParseResultHolder) parser;
                // The text names the tab and the int value is the tip shown on it.
                String tabTag = response.getText();
                int tipValue = response.getIntValue();
                if (tabManager != null) {
                    tabManager.updateTabTip(tabTag, tipValue);
                }
                break;
            }
            case 2036:
                if (tabManager != null) {
                    // Leaves the tab at index 2 for "live" before the IM logout; the logout also
                    // needs a non-null tabManager.
                    if (tabManager.getCurrentIndex() == 2) {
                        tabManager.switchTab("live");
                    }

                    ImLoginManager.getInstance().logout();
                }
                break;
            case 2044: {
                ParseResultHolder response = (ParseResultHolder) parser;
                String text = response.getText();
                // The long value is narrowed to int for startDownload. MainActivity is then
                // brought to the front with REORDER_TO_FRONT, so the existing instance is reused.
                UpdateManager.getInstance().startDownload(this, text, (int) response.getLongValue(), response.getIntValue());
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            }
            // Share results: on code 0, the share is reported with its type, int value and room id
            // when a ShareInfo is attached. Types 10085 and 10086 also show a success toast built
            // from two string resources.
            case 10082:
            case 10083:
            case 10084:
            case 10085:
            case 10086:
            case 10088:
                if (parser.getCode() == 0) {
                    ParseResultHolder shareResult = (ParseResultHolder) parser;
                    if (shareResult.getObject() != null) {
                        ShareInfo shareInfo = (ShareInfo) shareResult.getObject();
                        RoomUtils.reportShare(this, parser.getType(), shareResult.getIntValue(),
                                shareInfo.roomId, 0, 0, 0);
                    }
                    if (parser.getType() == 10085) {
                        CommonUtil.showToast(this, ResourceUtil.getStringByName("kk_room_share_qq") + ResourceUtil.getStringByName("kk_room_share_success"));
                        break;
                    }
                    if (parser.getType() == 10086) {
                        CommonUtil.showToast(this, ResourceUtil.getStringByName("kk_room_share_qqkj") + ResourceUtil.getStringByName("kk_room_share_success"));
                    }
                }
                break;
            // The "dis" tab badge follows newsRemindCnt, and a null info or a count of 0 or less
            // sets it to 0; for example a count of 3 shows 3.
            case 10002046:
                if (parser.isSuccess()) {
                    GenericParser<DiscoverNumInfo> gp = (GenericParser<DiscoverNumInfo>) parser;
                    DiscoverNumInfo info = gp.getResult();
                    int size = 0;
                    if (info != null) {
                        size = info.newsRemindCnt;
                    }
                    if (size > 0) {
                        tabManager.setTabFlag("dis", size);
                    } else {
                        tabManager.setTabFlag("dis", 0);
                    }
                }
                break;
            // Marks the password as pending unless verification is already pending, refreshes the
            // banner, and offers the password dialog only if this activity is on top.
            case 10005030:
                if (!AppSettings.getInstance().isVerifyPending()) {
                    AppSettings.getInstance().setPasswordPending(true);
                }

                ChargeBannerManager.refresh();
                if (KKCommonApplication.getInstance().isTopActivity(this)) {
                    Logger.verbose("MainActivity", "[godeye] onMsg ClassName same");
                    showPasswordPopup();
                }

                break;
            // A failure shows a toast whichever activity is on top; the success messages appear
            // only when this activity is on top and follow the current stealth setting.
            case 10005057:
                if (!parser.isSuccess()) {
                    CommonUtil.showToast(R.string.kk_stealth_switch_faild);
                } else {
                    boolean isLastStatus = AppSettings.getInstance().isStealth();
                    if (KKCommonApplication.getInstance().isTopActivity(this)) {
                        if (isLastStatus) {
                            CommonUtil.showToast(this, R.string.kk_make_invisible_text);
                            if (AppSettings.getInstance().isStealthFirstHint()) {
                                // 遮避隐身 第一次点击提示
                                String noticeString = getString(R.string.kk_stealth_switch_tip);
                                SpannableStringBuilder style = new SpannableStringBuilder(noticeString);
                                // Characters 10 to 14 of the tip are colored, so the tip string
                                // must be at least 14 characters long. The first-hint flag is then
                                // turned off so this dialog appears once.
                                style.setSpan(new ForegroundColorSpan(0xff60b8ea), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                CommonUtil.showSingleButtonDialog(this, style);
                                CommonSetting.getInstance().setStealthFirst(false);
                            }
                        } else {
                            CommonUtil.showToast(R.string.kk_make_visible_text);
                        }
                    }
                }
                break;
            case 10007002: {
                Logger.info("MainActivity", "check version rc=" + parser.getCode());
                GenericParser<VersionInfo> versionResult = (GenericParser<VersionInfo>) parser;
                // Passes the result code and the VersionInfo to UpdateManager together with this
                // activity.
                UpdateManager.getInstance().handleVersionResult(this, parser.getCode(), versionResult.getResult());
                break;
            }
            case 10007006:

                Logger.info("MainActivity", "GuestLogin rc=" + parser.getCode());
                // Code 91 queues a new ConfigReq as a retry; other codes are only logged.
                if (parser.getCode() == 91) {
                    Logger.info("MainActivity", "GuestLogin time out ,retry");
                    TaskQueue.getInstance().add(new ConfigReq());
                }
                break;
            case 10008006:
                if (parser.isSuccess()) {
                    GenericParser<UserFamilyInfo> gp = (GenericParser<UserFamilyInfo>) parser;
                    UserFamilyInfo familyInfo = gp.getResult();
                    if (familyInfo != null) {
                        // The member grade is stored as the order id only when the stored order
                        // type is 3; the family id and name are stored for every non-null result.
                        AppSettings.getInstance().setOrderType(familyInfo.memberState);
                        if (AppSettings.getInstance().getOrderType() == 3) {
                            AppSettings.getInstance().setOrderId(familyInfo.memberGrade);
                        }

                        int familyId = familyInfo.familyId;
                        AppSettings.getInstance().setFamilyId(familyId);

                        AppSettings.getInstance().setCurrentSelection(familyInfo.familyName);
                    }

                }
                break;
            // Login failures: the loading dialog is dismissed first, then only the first matching
            // case acts. For example, code 1130110 while another activity is on top skips its own
            // case and also fails the last case, which needs this activity on top, so nothing is
            // shown.
            case 40000002:
            case 40000021:
            case 40000022: {
                long resultCode = parser.getCode();
                ParseResultHolder xiaomiRechargePresentCouponResultHolder = (ParseResultHolder) parser;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (resultCode != 0) {
                    if (resultCode == 402101 && KKCommonApplication.getInstance().isTopActivity(this)) {
                        Logger.verbose("MainActivity", "msg:LOGIN_ACCOUNT_PROTECT");
                        // 402101 with this activity on top starts the safe-login flow with the
                        // AbnormalLoginParam attached to the result.
                        RoomUtils.startSafeLogin(this,  (AbnormalLoginParam) xiaomiRechargePresentCouponResultHolder.getObject());
                    } else if ((xiaomiRechargePresentCouponResultHolder.getIntValue() < 0) && (resultCode == 1070103 || resultCode == 1030102)) {
                        // These two codes only show a toast when the result's int value is
                        // negative.
                        CommonUtil.showToast(ErrorMessages.getErrorMessage(resultCode));
                        runOnUiThread(() -> dismissLoading());

                    } else if (resultCode == 1130110 && KKCommonApplication.getInstance().isTopActivity(this)) {
                        CommonUtil.showSingleButtonDialog(this, ErrorMessages.getErrorMessage(resultCode));
                        runOnUiThread(() -> dismissLoading());

                    } else if ((resultCode == 1130104 || resultCode == 1130108) && KKCommonApplication.getInstance().isTopActivity(this)) {
                        if (resultCode == 1130108) {
                            // 1130108 shows the login black dialog only when the parser is a
                            // LoginParser.
                            if (parser instanceof LoginParser) {
                                LoginParser lp = (LoginParser) parser;
                                CommonUtil.showLoginBlackDialog(lp.blackDesc, true);
                            }
                        } else {
                            CommonUtil.showSingleButtonDialog(this, ErrorMessages.getErrorMessage(resultCode));
                        }
                        runOnUiThread(() -> dismissLoading());
                        // After the 1130104 or 1130108 handling, leaves the tab at index 3 for
                        // "live".
                        if (tabManager != null && tabManager.getCurrentIndex() == 3) {
                            tabManager.switchTab("live");
                        }

                    } else if (KKCommonApplication.getInstance().isTopActivity(this) && !AppSettings.getInstance().isVisitor()) {

                        // The remaining case offers a retry: retrying shows a new loading dialog
                        // and logs in again through enterRoomIfNeeded, while cancelling dismisses
                        // any loading dialog.
                        CommonDialog dialog = new CommonDialog.Builder(this)
                                .setMessage(ErrorMessages.getErrorMessage(resultCode))
                                .setPositiveButtonRes(R.string.kk_retry, commonDialog -> {
                                    loadingDialog = new LoadingProgressDialog(this);
                                    loadingDialog.setMessage(getString(R.string.kk_logining));
                                    loadingDialog.setCanceledOnTouchOutside(false);
                                    loadingDialog.show();
                                    enterRoomIfNeeded();
                                })
                                .setNegativeButtonRes(R.string.cancel_login, commonDialog -> dismissLoading()).build();

                        dialog.show();
                    }
                }
                break;
            }
            case 40000012: {
                // Password set result; the fixed value 3 is passed to updateAccount as its last
                // argument.
                int type = 3;
                if (parser.isSuccess()) {
                    // Only for login type -1 is the new password from the "pwd" extra encoded with
                    // the current user id and stored in both AppSettings and AccountManager.
                    if (AppSettings.getInstance().getLoginType() == -1) {
                        String passWord = parser.getExtra("pwd") == null ? null : String.valueOf(parser.getExtra("pwd"));
                        if (passWord != null) {
                            String encodePWD = CommonUtil.encodeUserPassword(AppSettings.getInstance().getCurrentId() + "",
                                    passWord);
                            AppSettings.getInstance().setEncodedPassword(encodePWD);
                            AccountManager.getInstance().updateAccount(AppSettings.getInstance().getCurrentId(), encodePWD, 0, type);
                        }
                    }

                    // showForm must run before dismiss and the reference is cleared after it.
                    if (passwordPopup != null) {
                        passwordPopup.showForm();
                    }

                    if (passwordPopup != null) {
                        passwordPopup.dismiss();
                        passwordPopup = null;
                    }

                    if (KKCommonApplication.getInstance().isTopActivity(this)) {
                        CommonUtil.showToast(R.string.kk_set_password_ok);
                    }

                    // Records that a password is set and is no longer pending or required.
                    AppSettings.getInstance().setPasswordSet(true);
                    AppSettings.getInstance().setPasswordPending(false);
                    AppSettings.getInstance().setPasswordRequired(false);
                } else if (parser.getCode() != 0) {
                    if (passwordPopup != null) {
                        passwordPopup.showForm();
                    }
                    if (KKCommonApplication.getInstance().isTopActivity(this)) {
                        CommonUtil.showToast(R.string.kk_set_password_failed);
                    }
                }
                break;
            }
            case 40000016: {
                GenericParser<MobileGuestUser> genericParser = (GenericParser<MobileGuestUser>) parser;
                MobileGuestUser user = genericParser.getResult();

                // A guest user id above 0 sends device info unless it was already sent, then
                // requests config and sends the client id.
                if (user != null && user.userId > 0) {
                    Logger.info("MainActivity", "get userId =" + user.userId);
                    if (!AppSettings.getInstance().isDeviceInfoSent()) {
                        Logger.info("MainActivity", "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
                        TaskQueue.getInstance().add(new DevicesInfoReq(DeviceInfo.getInstance()));
                    }
                    Logger.info("MainActivity", "GuestLogin (MainActivity)");
                    TaskQueue.getInstance().add(new ConfigReq());
                    KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());

                    if (kkService != null) {
                        kkService.sendClientId(CommonSetting.getInstance().getSendClientId());
                    }
                }
                break;
            }
            // Message count result, applied through messageHandler. A visitor gets both counts set
            // to 0; otherwise the optional message box refresh is queued before the count from the
            // result data. The "bIsRefreshMsgBox" extra is unboxed, so it must be present, and the
            // data must be an Integer.
            case 50006102:
                if (parser.isSuccess()) {
                    if (AppSettings.getInstance().isVisitor()) {
                        Logger.info("MainActivity", "hahaha HTTP_GET_NEW_MESSAGE_COUNT isVisitor");
                        Message msg = messageHandler.obtainMessage(MSG_VISITOR_COUNT);
                        messageHandler.sendMessage(msg);
                    } else {
                        Logger.info(
                                "MainActivity",
                                "hahaha HTTP_GET_NEW_MESSAGE_COUNT " + ((SingleObjectParser) parser).getExtra("bIsRefreshMsgBox")
                                        + " setHttpCount " + ((SingleObjectParser) parser).getData());
                        boolean isRefreshMsgBox = (Boolean) ((SingleObjectParser) parser).getExtra("bIsRefreshMsgBox");
                        if (isRefreshMsgBox) {
                            messageHandler.sendEmptyMessage(MSG_REFRESH_MSGBOX);
                        }

                        Message msg = messageHandler.obtainMessage(MSG_NEW_MESSAGE_COUNT);
                        msg.arg1 = (Integer) ((SingleObjectParser) parser).getData();
                        messageHandler.sendMessage(msg);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the app. The alarm is set 100 ms ahead with a one-shot PendingIntent for the launch
     * intent before finish and System.exit(0), so the relaunch fires after the process has exited.
     * Also resets active and Loading.isLaunched.
     */
    @Override
    protected void protectApp() {
        active = false;
        Loading.isLaunched = false;

        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());

        PendingIntent restartIntent = PendingIntent
                .getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // 延迟重启应用后退出当前进程
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);

        Logger.info("MainActivity", ">>>protectApp");
        finish();

        System.exit(0);
    }

    /**
     * Message codes for messageHandler; the two request codes match the request types they send.
     */
    private static final int MSG_REFRESH_MSGBOX = 2008;

    private static final int MSG_USER_PENDINGS_REQUEST = 10091;

    private static final int MSG_VISITOR_COUNT = 10;

    private static final int MSG_NEW_MESSAGE_COUNT = 11;

    /**
     * Created during field initialization on the main thread, so its messages are handled there.
     * The refresh and pending-request messages send their matching request types, and the count
     * messages write AppSettings.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_MSGBOX:
                    RequestDispatcher.getInstance().sendRequest(2008, new Object[0]);
                    break;
                case MSG_USER_PENDINGS_REQUEST:
                    RequestDispatcher.getInstance().sendRequest(10091, new Object[0]);
                    break;
                case MSG_VISITOR_COUNT:
                    // A visitor's IM and general message counts are both set to 0, the latter with
                    // false as its second argument.
                    AppSettings.getInstance().setImNewMessageCount(0);
                    AppSettings.getInstance().setNewMessageCount(0, false);
                    break;
                case MSG_NEW_MESSAGE_COUNT:
                    // arg1 carries the count taken from the 50006102 result.
                    int setHttpCount = msg.arg1;

                    AppSettings.getInstance().setImNewMessageCount(setHttpCount);
                    break;
                default:
                    break;
            }
        }
    };

    private final static int MSG_DISPLAY_ROOM = 1;

    /**
     * Handles only the delayed password popup check; all of its messages are removed in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_PASSWORD_POPUP: {
                    showPasswordPopup();

                }
                break;
                default:
                    break;
            }
        }
    };

    private boolean dialogShown = false;

    /**
     * On success, stores the returned app and channel ids in CommonSetting. On failure the stored
     * ids are left unchanged and empty strings are logged.
     */
    private void requestAppIdAndChannel(long userId, int roomSource) {
        Logger.info("MainActivity", "requestMyAppIdAndChannelId **  request ** userId = " + userId + " ** roomSource = "
                + roomSource);
        TaskQueue.getInstance().add(new AppIdChannelRequest(this, userId, roomSource, new ResultCallback<ChannelIdParser>() {
            @Override
            public void onResult(ChannelIdParser result) throws Exception {
                String myAppId = "";
                String myChannelId = "";
                if (result.isSuccess()) {
                    myAppId = result.getAppId();
                    myChannelId = result.getChannelId();
                    CommonSetting.getInstance().setMyAgoraAppId(myAppId);
                    CommonSetting.getInstance().setMyAgoraChannelId(myChannelId);
                }
                Logger.info("MainActivity", "requestMyAppIdAndChannelId **  onResponse ** appId = " + myAppId
                        + " ** channelId = " + myChannelId);
            }
        }));
    }

    /**
     * Dismisses the loading dialog only if one exists and is showing, so the cancel button and
     * failure paths can call it without checking first.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
