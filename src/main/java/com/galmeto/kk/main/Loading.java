/*
 * Launch screen activity that decides where the app goes after start-up. It finishes at once if
 * MainActivity is active or another Loading instance owns the launch. Otherwise it asks for
 * phone-state permission and then runs the splash flow: app initialization, shortcut creation,
 * reading notification extras, showing a splash picture, cached video or third-party ad, and
 * queuing guest or account login requests. Navigation goes through a Handler, where message 3
 * picks MainActivity or UserLogin, message 4 re-posts 3 later and message 5 opens login. Responses
 * arrive in onResult, which can post message 3 early, open a safe-login screen for result, or show
 * a blocking dialog.
 */
package com.galmeto.kk.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kk.MeshowApp;
import com.galmeto.kk.R;
import com.galmeto.kk.UpdateManager;
import com.galmeto.kk.account.AccountManager;
import com.galmeto.kk.account.UserLogin;
import com.galmeto.kk.dynamic.TextureVideoPlayer;
import com.galmeto.kk.http.ConfigReq;
import com.galmeto.kk.http.DevicesInfoReq;
import com.galmeto.kk.http.MobileGuestLoginRequest;
import com.galmeto.kk.struct.AdInfo;
import com.galmeto.kk.struct.MobileGuestUser;
import com.galmeto.kk.util.ShortcutHelper;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.TagConstants;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.cfg.SplashManager;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.login.LoginManager;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.download.FileCache;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.device.ResourceReleaser;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.kkcommon.util.permission.PermissionText;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.struct.UserFamilyInfo;
import com.galmeto.statistics.StatManager;

import java.io.Serializable;
import java.util.List;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * Implements ResultCallback so that parsed responses reach onResult once onCreate registers the
 * activity with RequestDispatcher; onDestroy unregisters it.
 */
public class Loading extends BaseActivity implements ResultCallback<ResponseParser> {
    private static final String TAG = Loading.class.getSimpleName();
    
    /**
     * Overrides dispatchMessage, so messages are handled there directly. onDestroy sets this field
     * to null, so callbacks that can fire late (video completion, ad arrival) check it for null
     * first.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message 3 routes the user, 4 schedules 3 after a delay, and 5 opens the login screen
            // without the guest checks.
            switch (msg.what) {
                case 3:
                    // Guests are sent to the login screen only once; after firstStartLogin is set
                    // they go straight to the main screen, unless the login channel matches
                    // CHANNEL_70452, in which case login is shown every time.
                    if (!AppSettings.getInstance().isGuest()) {
                        gotoMainActivity();
                    } else if (CommonSetting.getInstance().isFirstStartLogin() && !Channel.CHANNEL_70452.hasCode(AppSettings.getInstance().getLoginChannel())){
                        gotoMainActivity();
                    } else {
                        CommonSetting.getInstance().setFirstStartLogin(true);
                        startUserLogin();
                    }
                    break;
                case 4:
                    // Uses the same 1600 ms delay that startSplashFlow uses when no splash is
                    // shown.
                    handler.sendEmptyMessageDelayed(3, 1600);
                    break;
                case 5:
                    // Sent by onActivityResult when the safe-login screen returns without
                    // RESULT_OK.
                    startUserLogin();
                    break;
            }
        }
    };

  /**
   * Shared by all instances. The first instance sets it in onCreate and only that instance clears
   * it in onDestroy; any Loading created while it is true finishes at once.
   */
  public static boolean isLaunched = false;

  /**
   * Registration handle from RequestDispatcher. It is non-null from registration in onCreate until
   * onDestroy unregisters it.
   */
  private String httpTag;

  /**
   * True only for the instance that set isLaunched. Instances that finished early leave it false,
   * so their onDestroy returns before resetting the flag another instance owns.
   */
  private boolean launchOwner;

  /**
   * Filled from the "mesObject" intent extra. It is forwarded to MainActivity together with
   * networkTip and enterFrom, and only when it is non-null.
   */
  private NotifyInfo notifyInfo;
  private boolean networkTip;

  // 进入的渠道
  private String enterFrom;

  /**
   * Created only when a cached splash video plays. While it is non-null, onResult does not post
   * message 3, so the end of the video drives routing.
   */
  private TextureVideoPlayer videoPlayer;

  private ImageView backImageSplash;
  private ImageView loadingImage;
  private Dialog dialog;
  private Bitmap bitmap;
  private RelativeLayout loadingBg;
  /**
   * Created lazily on the first third-party ad load and reused after that.
   */
  private ClickReporter adManager;
  private RelativeLayout adThreeLayout;
  private ImageView adThreeImage;
  private View skipView;
    private View jumpBtnLayout;
    private TextView jumpButton;
    private View backImageRoot;
    private View bottomCover;

  /**
   * Resolves UserLogin by class name and passes this screen as the origin. The guide flag is added
   * only when loginIfNeeded set newUserGuide. On success it finishes, so back does not return
   * here. If the class is missing, it only shows a toast and the activity stays open.
   */
  private void startUserLogin() {
      try {
          Intent intent = new Intent(this, Class.forName(UserLogin.class.getName()));
          intent.putExtra(com.galmeto.kk.account.UserLogin.loginFromKey, Loading.class.getSimpleName());
          if (newUserGuide) {
              intent.putExtra(com.galmeto.kk.account.UserLogin.needGuideKey, true);
          }
          startActivity(intent);
          finish();
      } catch (ClassNotFoundException e) {
          e.printStackTrace();
          CommonUtil.showToast(this, "UserLogin not found");
      }
  }

  /**
   * Set in loginIfNeeded for a guest that has neither a visitor id nor a "new_user_guide_page"
   * config value.
   */
  private boolean newUserGuide;

  @Override
  protected void onCreate(Bundle savedInstanceState) {


    Logger.info(TAG, ">>123=== onCreate start MainActivity.isLaunched = " + MainActivity.active + ", Loading.isLaunched = " + isLaunched);
    super.onCreate(savedInstanceState);
      // Both early returns happen before isLaunched and launchOwner are set, so onDestroy of these
      // short-lived instances returns immediately.
      if (MainActivity.active) {
          // MainActivity已经打开了，Loading应该关闭
          finish();
          return;
      }
      if (isLaunched) {
          finish();
          return;
      }

    // Zero means the height has not been measured yet. It is measured once and cached for the
    // whole app.
    if (AppEnvironment.statusBarHeight == 0) {
      AppEnvironment.statusBarHeight = CommonUtil.getStatusBarHeightPx(this);
    }

    // Set before anything else runs, so a second launch arriving during start-up finishes at once.
    isLaunched = true;
    launchOwner = true;
    // Needed before loginIfNeeded queues requests, so that their responses reach onResult.
    httpTag = RequestDispatcher.getInstance().register(this);

    Logger.info(TAG, ">>123=== onCreate >>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");
    setContentView(R.layout.kk_loading);

    loadingBg = findViewById(R.id.loading_bg);
      skipView = findViewById(R.id.skip);
      // Logs the page event, then replaces any delayed message 3 with an immediate one. Routing
      // happens now and only once, instead of after the splash delay.
      skipView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              RemarkReporter.insertNormalPageLogged("1", "102");
              handler.removeMessages(3);
              handler.sendEmptyMessage(3);
          }
      });
    loadingImage = findViewById(R.id.loadingimage);
      jumpBtnLayout = findViewById(R.id.jump_btn_layout);
      jumpButton = findViewById(R.id.jump_btn);
      bottomCover = findViewById(R.id.bottom_cover);
      backImageRoot = findViewById(R.id.backimage_root);
      backImageSplash = findViewById(R.id.backimagesplash);
    adThreeLayout = findViewById(R.id.ad_three_rl);
    adThreeImage = findViewById(R.id.ad_three_img);
      // The permission request is the last step here. The splash flow and login start from its
      // callbacks, not from onCreate.
      requestPermissions();
  }

  private void requestPermissions() {
    Logger.info(TAG, "requestNecessaryPermissions");

    Context context = this;
    PermissionBuilder.with(context)
        .setOptions(true, true)
        .setText(PermissionText.Messages.PHONE_STATE)
        .addPermission("android.permission.READ_PHONE_STATE")
        .request(new PermissionListener() {
            @Override
            public void onGranted(List<String> permissions, boolean isAll) {
                Logger.info(TAG, "hasPermission granted = " + permissions + " isAll = " + isAll);
                // The splash flow starts when every requested permission is granted; onDenied
                // starts it as well, so a denial does not hold the screen.
                if (isAll) {
                    startSplashFlow();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean isForever) {
                startSplashFlow();
            }
        });
  }

    /**
     * Runs after the permission result, whether it was granted or denied. Application
     * initialization comes first in the flow, and only if it has not happened yet.
     */
    private void startSplashFlow() {
        if (!((MeshowApp) getApplication()).isInitialized()) {
            ((MeshowApp) getApplication()).initialize(getApplication());
        }

        //展示快捷方式
        if (AppSettings.getInstance().isShortcutEnabled() && !AppSettings.getInstance().isShortcutCreated()) {
            // The created flag is stored, so later launches skip creating the shortcut.
            ShortcutHelper.createShortcut(this, Loading.class);
            AppSettings.getInstance().setShortcutCreated(true);
        }

        // first check that we have any extras
        readIntentExtras();

        // show splash screen
        int splashState = showSplashScreen();
        // A result of 0 routes after 1600 ms and 1 (picture) after 3000 ms. A result of 2 (video)
        // posts nothing, so routing waits for the video to complete, a skip or jump click, or
        // onResult. An ad that loads later replaces the pending message with its own 3000 ms
        // delay.
        if (splashState == 0) {
            handler.sendEmptyMessageDelayed(3, 1600);
        } else if (splashState == 1) {
            handler.sendEmptyMessageDelayed(3, 3000);
        }

        // Checked only when a channel is set. The hook is then looked up by the install channel
        // and applied only if that channel is enabled and defines a hook.
        if (!TextUtils.equals(CommonSetting.getInstance().getChannel(), Channel.NONE.channelCode)) {
            Channel channel = Channel.fromCode(CommonSetting.getInstance().getInstallChannel());
            if (CommonUtil.isChannelEnabled(channel.channelCode) && channel.hook != null)
                channel.hook.apply(this);
        }

        // The queued requests answer in onResult, which may route before the splash delay ends or
        // hold routing for safe login.
        loginIfNeeded();

        StatManager.getInstance().setPageActive(false);

        // A network type of 0 only shows a toast. Build info is logged only when a network exists
        // and RuntimeConfig.logBuildInfo is on.
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showToast(this, R.string.kk_error_no_network);
        } else {
            if (RuntimeConfig.logBuildInfo) {
                logBuildInfo();
            }
        }
    }

  /**
   * Debug dump of the android.os.Build fields under the tag "build".
   */
  private void logBuildInfo() {
      Logger.debug("build", "BOARD:" + Build.BOARD);
      Logger.debug("build", "BOOTLOADER:" + Build.BOOTLOADER);
      Logger.debug("build", "BRAND:" + Build.BRAND);
      Logger.debug("build", "CPU_ABI:" + Build.CPU_ABI);
      Logger.debug("build", "CPU_ABI2:" + Build.CPU_ABI2);
      Logger.debug("build", "DEVICE:" + Build.DEVICE);
      Logger.debug("build", "DISPLAY:" + Build.DISPLAY);
      Logger.debug("build", "FINGERPRINT:" + Build.FINGERPRINT);
      Logger.debug("build", "HARDWARE:" + Build.HARDWARE);
      Logger.debug("build", "HOST:" + Build.HOST);
      Logger.debug("build", "ID:" + Build.ID);
      Logger.debug("build", "MANUFACTURER:" + Build.MANUFACTURER);
      Logger.debug("build", "MODEL:" + Build.MODEL);
      Logger.debug("build", "PRODUCT:" + Build.PRODUCT);
      Logger.debug("build", "RADIO:" + Build.RADIO);
      Logger.debug("build", "TAGS:" + Build.TAGS);
      Logger.debug("build", "TIME:" + Build.TIME);
      Logger.debug("build", "TYPE:" + Build.TYPE);
      Logger.debug("build", "UNKNOWN:" + Build.UNKNOWN);
      Logger.debug("build", "USER:" + Build.USER);
      Logger.debug("build", "VERSION.CODENAME:" + Build.VERSION.CODENAME);
      Logger.debug("build", "VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL);
      Logger.debug("build", "VERSION.RELEASE:" + Build.VERSION.RELEASE);
      Logger.debug("build", "VERSION.SDK:" + Build.VERSION.SDK);
      Logger.debug("build", "VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
  }


  @Override
  protected void onResume() {
    Logger.info(TAG, ">>123=== onResume >>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");
    // Page id "1" is the same id that the skip click reports.
    BaseActivityCallback.pageName = "1";
    // Resumes the splash video that onPause paused.
    if(videoPlayer != null){
      videoPlayer.resume();
    }
    KKCommonApplication.getInstance().onEnterForeground();
    super.onResume();
  }

  private void loginIfNeeded() {
    AppSettings.getInstance().setLaunched(true);
    // Both blocks can run for the same guest. A guest that already has a positive guest id gets a
    // ConfigReq now. A guest without a stored visitor id first gets a MobileGuestLoginRequest, and
    // its 40000016 response queues the ConfigReq.
    if (AppSettings.getInstance().isGuest() && AppSettings.getInstance().getGuestUserId() > 0) {
      Logger.info(TAG, "GuestLogin (Loading)");
      ConfigReq dataReq = new ConfigReq();
      TaskQueue.getInstance().add(dataReq);
    }

    //没有移动设备登录过,走移动设备游客登录
    if (AppSettings.getInstance().isGuest()) {
      if (ConfigMap.getInstance().getValue(TagConstants.VisitorKeys.visitorIdKey) == null) {
        TaskQueue.getInstance().add(new MobileGuestLoginRequest());
        //游客首页引导注入
        if( ConfigMap.getInstance().getValue( "new_user_guide_page") == null)
            newUserGuide = true;
      }
    }

    // 如果没有安全登录，判断是否有第三方登录，有第三方登录则重新登录
    if (!AppSettings.getInstance().isGuest()) {
      // For a signed-in user, -1 means no open platform. Such a user logs in again by account name
      // with the stored encoded password; otherwise the login uses the saved platform token.
      if (AppSettings.getInstance().getOpenPlatform() != -1) {
        LoginManager.getInstance().loginByToken(AppSettings.getInstance().getOpenPlatform(),
            AppSettings.getInstance().getOpenUid(), AppSettings.getInstance().getOpenToken(), AppSettings.getInstance().getOpenExtra());
        Logger.info(TAG, "openPlatformLogin");
      } else {
        LoginManager.getInstance().loginByAccountName(AppSettings.getInstance().getEncodedPassword());
        Logger.info(TAG, "SAFE_LOGIN");
      }
    }

  }

  private void gotoMainActivity() {
    // Clears the new-user guide and marks that a guest has entered, which the rest of the app can
    // read.
    AppSettings.getInstance().setNewUserGuide(false);
    if(AppSettings.getInstance().isGuest()) {
      AppSettings.getInstance().setGuestEntered( true );
    }
    Intent intent = new Intent(this, MainActivity.class);
    // The networkTip and enterFrom extras travel only together with a notification. With no
    // notifyInfo, only the "from" extra is set.
    if ( notifyInfo != null ) {
      intent.putExtra("mesObject", notifyInfo);
      intent.putExtra("networkTip", networkTip);
      // 进入的渠道
      if (enterFrom != null) {
        intent.putExtra("enterFrom", enterFrom);
      }
    }
    intent.putExtra("from", Loading.class.getSimpleName());

    startActivity(intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 100 is the one onResult passes to startSafeLoginForResult. Any result other
      // than RESULT_OK sends the user to login through message 5; on RESULT_OK nothing is posted
      // here.
      if (requestCode == 100 && resultCode != RESULT_OK) {
          handler.sendEmptyMessage(5);
      }
  }

  private void readIntentExtras() {
    networkTip = getIntent().getBooleanExtra("networkTip", false);
    // Cast only when present. A missing extra leaves notifyInfo null, which turns off forwarding
    // in gotoMainActivity.
    Serializable serializableExtra = getIntent().getSerializableExtra("mesObject");
    if(serializableExtra != null ){
      notifyInfo = (NotifyInfo)serializableExtra;
    }
    enterFrom = getIntent().getStringExtra("enterFrom");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.debug("hsw", "Loading destroy");
    // Instances that finished early in onCreate never registered or claimed the launch, so they
    // skip all cleanup.
    if (!launchOwner) {
      return;
    }
    isLaunched = false;
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }

    UpdateManager.getInstance().resetCheckState();

    // Dropping every callback stops a pending message 3 from routing after destroy. Setting the
    // field to null makes late callbacks that check it do nothing.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    if (httpTag != null) {
      RequestDispatcher.getInstance().unregister(httpTag);
      httpTag = null;
    }

    // Views, the video player and the bitmap are released here because the activity is leaving for
    // good.
    loadingImage = null;
    if (backImageRoot != null) {
      backImageRoot.setVisibility(View.GONE);
    }
      if (videoPlayer != null) {
          videoPlayer.release();
          videoPlayer = null;
      }
    if (bitmap != null) {
      if (!bitmap.isRecycled()) {
        bitmap.recycle();
      }
      bitmap = null;
    }
    backImageRoot = null;

    ResourceReleaser.releaseAll();

  }

  /**
   * @return 0,不显示，1，显示图片，2，显示视频
   */
  private int showSplashScreen() {
      // The jump layout starts hidden, and only the chosen branch shows it. When the splash is
      // disabled, the method returns 0.
      jumpBtnLayout.setVisibility(View.GONE);
      int afterShow = 0;
      if (!AppSettings.getInstance().getSplashManager().splashDisabled) {
          SplashManager.SplashNode splashNode = AppSettings.getInstance().getSplashManager().getSplashNode();
          // A missing node or type 0 means third-party ad mode. It needs both the third-party and
          // the splash ad switches on. The ad loads asynchronously, so the method returns 0 at
          // once and a 1600 ms route is scheduled. If the ad arrives at 500 ms, the pending
          // message is replaced and routing happens at 3500 ms.
          if (splashNode == null || splashNode.type == 0) {
              if (!ConfigManager.getInstance().getAppConfig().isThirdAdOpen()) {
                  return afterShow;
              }
              if (!ConfigManager.getInstance().getAppConfig().isSplashAdOpen()) {
                  return afterShow;
              }
              if (adManager == null) {
                  adManager = new ClickReporter(Loading.this);
              }
              adManager.loadAd(0, new ValueConsumer<AdInfo>() {
                @Override
                public void accept(AdInfo adInfo) {


                    // Acts only if an ad came back and the activity has not been destroyed,
                    // because destroy sets handler to null.
                    if (adInfo != null && handler != null) {
                        bottomCover.setVisibility(View.VISIBLE);
                        jumpBtnLayout.setVisibility(View.VISIBLE);
                        backImageRoot.setVisibility(View.GONE);
                        loadingImage.setVisibility(View.GONE);
                        findViewById(R.id.logo).setVisibility(View.GONE);
                        backImageSplash.setVisibility(View.GONE);
                        adThreeLayout.setVisibility(View.VISIBLE);
                        if (adManager != null) {
                            // An ad click cancels the timed route and stores a clickable JumpInfo
                            // with the ad id as its url. MainActivity reads it from the
                            // application extras under "loading_jump".
                            adManager.bindClickTracking(adThreeLayout, adInfo, (advId, content) -> {
                                KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.autoInRoom, 2);
                                Logger.debug("hsw", "jump ad click");
                                handler.removeMessages(3);
                                JumpInfo jumpInfo = new JumpInfo();
                                jumpInfo.url = advId;
                                jumpInfo.title = Loading.this.getString(R.string.kk_ad);
                                jumpInfo.clickable = true;
                                KKCommonApplication.getInstance().putExtra("loading_jump", jumpInfo);
                                gotoMainActivity();
                            });
                        }
                        // Scales the image to 720x1280 and caches it on disk at every stage.
                        ImageLoader.loadUrlImage(adThreeImage, adInfo.getMainImage().getImageUrl(),
                                image -> ImageLoader.scaleRequest(image, 720, 1280).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL));
                        // Restarts the timer from the ad's arrival, so the ad shows for a full
                        // 3000 ms.
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 3000);
                    }

                }
              });
              return afterShow;
          }
          // Plays the video only if the file is already cached locally. Then the result is 2, and
          // the completion listener routes with message 3.
          if (splashNode.type == SplashManager.SplashNode.VIDEO) {
              FileCache fileCache = new FileCache();
              String videoPath = fileCache.getLocalPath(splashNode.splashUrl);
              if (!TextUtils.isEmpty(videoPath)) {
                  Logger.debug("hsw", "play video");
                  afterShow = 2;
                  // The listener is attached only when the player is first looked up. Completion
                  // checks handler because the video may finish after destroy.
                  if (videoPlayer == null) {
                      videoPlayer = findViewById(R.id.splash_video);
                      videoPlayer.setVolumeOpen(false);
                      videoPlayer.setPlayerFullScreen(true);
                      videoPlayer.setVideoPlayerStatusListener(new TextureVideoPlayer.PlayerStatusListener() {
                          @Override
                          public void onPlaying() {
                          }

                          @Override
                          public void onCompletion(KkIMediaPlayer mp) {
                              if (handler != null) {
                                  handler.sendEmptyMessage(3);
                              }
                          }

                          @Override
                          public void onPrepared() {
                          }

                          @Override
                          public void onError() {

                          }
                      });
                  }
                  bottomCover.setVisibility(View.VISIBLE);
                  backImageRoot.setVisibility(View.GONE);
                  loadingImage.setVisibility(View.GONE);
                  findViewById(R.id.logo).setVisibility(View.GONE);
                  videoPlayer.setVisibility(View.VISIBLE);
                  showSplashJump(splashNode);
                  videoPlayer.setVideoPath(videoPath, null);
                  videoPlayer.start();
              } else {
                  // 如果视频不在本地，显示备用图片
                  splashNode = AppSettings.getInstance().getSplashManager().getFallbackNode();
                  if (splashNode == null) {
                      return afterShow;
                  }
              }
          }
          // Also reached for the fallback node. An empty url shows nothing and leaves the result
          // at 0, or at 2 after a video.
          if (splashNode.type == SplashManager.SplashNode.PIC && !TextUtils.isEmpty(splashNode.splashUrl)) {
              afterShow = 1;
              adThreeLayout.setVisibility(View.GONE);
              showSplashJump(splashNode);

              bottomCover.setVisibility(View.VISIBLE);
              backImageRoot.setVisibility(View.GONE);
              loadingImage.setVisibility(View.GONE);
              findViewById(R.id.logo).setVisibility(View.GONE);
              backImageSplash.setVisibility(View.VISIBLE);
              ImageLoader.loadUrlImage(backImageSplash, splashNode.splashUrl,
                      image -> ImageLoader.scaleRequest(image, 720, 1280).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL));
          }
      }
      return afterShow;
  }

    /**
     * Always shows the jump layout. The button appears only when the node has a non-empty jump
     * url, and its label comes from splashClickButton.
     */
    private void showSplashJump(SplashManager.SplashNode splashNode) {
      jumpBtnLayout.setVisibility(View.VISIBLE);
        jumpButton.setVisibility(View.GONE);
      if (splashNode != null && !TextUtils.isEmpty(splashNode.splashJumpUrl)) {
          jumpButton.setVisibility(View.VISIBLE);
          jumpButton.setText(splashNode.splashClickButton);
          jumpButton.setOnClickListener(v -> {
              // The click runs only when CommonUtil.isNotFastClick() returns true. It cancels the
              // timed route and hands a non-clickable JumpInfo to MainActivity through
              // "loading_jump".
              if (CommonUtil.isNotFastClick()) {
                  KKCommonApplication.getInstance().putExtra(BasicLibUtils.PrefKeys.autoInRoom, 2);
                  Logger.debug("hsw", "jump click");
                  handler.removeMessages(3);
                  JumpInfo jumpInfo = new JumpInfo();
                  jumpInfo.url = splashNode.splashJumpUrl;
                  jumpInfo.title = splashNode.splashJumpTitle;
                  jumpInfo.clickable = false;
                  KKCommonApplication.getInstance().putExtra("loading_jump", jumpInfo);
                  gotoMainActivity();
              }
          });
      }
    }

    /**
     * Passed to MainActivity through the application extras. clickable is true for ad clicks and
     * false for splash jump clicks.
     */
    static class JumpInfo {
      String url;
      String title;
      boolean clickable;
    }

  @Override
  protected void onPause() {
      // Pauses the video while the activity is in the background; onResume resumes it. Stats are
      // flushed on every pause.
      if (videoPlayer != null) {
          videoPlayer.pause();
      }
    super.onPause();
    StatManager.getInstance().sendNow();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
    public void onStop() {
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    //不可退出
  }

  @Override
  public void onResult(ResponseParser responseParser) throws Exception {
    switch (responseParser.getState()) {
      case 10008006:
        if (responseParser.isSuccess()) {
          GenericParser<UserFamilyInfo> parser = (GenericParser<UserFamilyInfo>) responseParser;
          UserFamilyInfo uFamilyInfo = parser.getData();
          if (uFamilyInfo != null) {
            AppSettings.getInstance().setFamilyMemberState(uFamilyInfo.memberState);
            // The grade is stored only when the member state is 3. Family id and name are stored
            // whenever data is present.
            if (AppSettings.getInstance().getFamilyMemberState() == 3) {
              AppSettings.getInstance().setFamilyMemberGrade(uFamilyInfo.memberGrade);
            }
            AppSettings.getInstance().setFamilyId(uFamilyInfo.familyId);
            AppSettings.getInstance().setFamilyName(uFamilyInfo.familyName);
          }
        }
        break;
      case 40000002:
      case 40000021:
      case 40000022: {
        // Code 402101 opens the safe-login screen and cancels routing until onActivityResult. Code
        // 0 refreshes and may route. With an invalid session, code 0 triggers a relogin and
        // 1130110 shows a dialog.
        long code = responseParser.getCode();
        ParseResultHolder parseResultHolder = (ParseResultHolder) responseParser;

        if (code == 402101L && CommonUtil.isActivityValid(this)) {
          RoomUtils.startSafeLoginForResult(this, (AbnormalLoginParam) parseResultHolder.getResult(), 100 );
          handler.removeMessages(3);
          break;
        }

        if (code == 0) {
          LiveApplyHelper.getInstance().refreshNow();

          // Posts message 3 only if no video is driving routing and no route is pending. With the
          // 1600 ms route still pending, hasMessages returns true and nothing is sent, so routing
          // happens only once.
          if (videoPlayer == null && !handler.hasMessages(3)) {
              handler.sendEmptyMessage(3);
          }
        }

        if ( !AppSettings.getInstance().isSessionValid() ) {
          if( code == 0 ){
            AccountManager.getInstance().relogin(null, AppSettings.getInstance().getEncodedPassword(), 0, 4);
          }else if( code == 1130110 ){
            Logger.debug(TAG, " ==1122 LOGIN_PHONENUM_BLACK ");
            handler.removeMessages(4);
            handler.removeMessages(3);

            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(ErrorMessages.getMessage(code)).setPositiveButtonRes(R.string.kk_s_i_know, sureDialog -> {
                startUserLogin();
                AppSettings.getInstance().clearPendingCount();
            }).setCancelHidden().build().show();

          }
        }
        break;
      }
      case 40000016 : {
        GenericParser<MobileGuestUser> parser = (GenericParser<MobileGuestUser>) responseParser;
        MobileGuestUser data = parser.getData();
        // Runs only for a real guest id. Device info is sent at most once, a ConfigReq is queued,
        // and the client id goes out only if a KKService is registered with the Router.
        if (data != null && data.userId > 0) {
          Logger.info(TAG, "get userId =" + data.userId);

          if (!AppSettings.getInstance().isDeviceInfoSent()) {
            Logger.info(TAG, "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
            TaskQueue.getInstance().add(new DevicesInfoReq(DeviceInfo.getInstance()));
          }

          Logger.info(TAG, "GuestLogin (Loading)");
          ConfigReq dataReq = new ConfigReq();
          TaskQueue.getInstance().add(dataReq);

          KKService kkService = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
          if (kkService != null) {
            kkService.sendClientId(CommonSetting.getInstance().getSendClientId());
          }

          // The server area replaces the stored one only if the user never picked an area and it
          // differs. The city is always replaced.
          if (!AppSettings.getInstance().getAreaSelected() && (data.area != AppSettings.getInstance().getAreaId())) {
            AppSettings.getInstance().setAreaId(data.area);
          }
          AppSettings.getInstance().setCityId(data.city);
        }
        break;
      }

      default:
        break;
    }

  }
}
