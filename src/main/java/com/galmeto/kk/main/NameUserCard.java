/*
 * Shows a user's name card screen: avatar with a blurred backdrop, name, ID, levels, medals, live
 * state, fan and follow counts, photos, and prop and poster counts. Visitors can follow, chat,
 * report or enter the room; on the signed-in user's own card they can also edit the card and add
 * or delete photos. onCreate and onNewIntent read the user id from the intent, build the views
 * through initViews and createHeadView, then call requestUserInfo, requestPosters and requestAll.
 * Results return through per-request callbacks or through onResult, which handle them by storing
 * data, adding to the propTotal and posterTotal counters that requestUserInfo zeroes, and posting
 * numbered messages to CardHandler. CardHandler redraws on the main thread. Many handlers check
 * activityPaused before touching dialogs, toasts or views.
 */
package com.galmeto.kk.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kk.R;
import com.galmeto.kk.http.SetAttributeRequest;
import com.galmeto.kk.imageviewer.NewPhotoViewer;
import com.galmeto.kk.main.liveroom.PullToRefresh;
import com.galmeto.kk.main.myfollow.FansOrFollows;
import com.galmeto.kk.main.mynamecard.MyNameCardEdit;
import com.galmeto.kk.main.mynamecard.PhotoScroller;
import com.galmeto.kk.main.mynamecard.PlayBackActivity;
import com.galmeto.kk.userreport.UserReport;
import com.galmeto.kk.util.PropsGridView;
import com.galmeto.kk.util.widget.PinnedSectionListView;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.download.DownloadItem;
import com.galmeto.kkcommon.sns.download.ThirdPartyAuth;
import com.galmeto.kkcommon.sns.download.UploadManager;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.FollowStatusParser;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.sns.http.parser.UserProfileParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UnfollowReq;
import com.galmeto.kkcommon.struct.BaseUserInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.ContentBundle;
import com.galmeto.kkcommon.struct.NewsNotice;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.BitmapUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.kkcommon.util.permission.PermissionText;
import com.galmeto.kkcommon.widget.ActionSheet;
import com.galmeto.kkcommon.widget.KKRecyclerView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkcommon.widget.OptionMenu;
import com.galmeto.kkcommon.widget.WearAvatarView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.IdTicketCountReq;
import com.galmeto.meshow.room.sns.req.UserAssetInfoReq;
import com.galmeto.meshow.room.sns.req.UserPostersReq;
import com.galmeto.meshow.room.sns.req.UserVirtualIdsReq;
import com.galmeto.meshow.room.sns.req.ViewNameCardReq;
import com.galmeto.meshow.room.struct.IdTicketCount;
import com.galmeto.meshow.room.struct.Prop;
import com.galmeto.meshow.room.struct.UserAssetInfo;
import com.galmeto.meshow.room.struct.UserPosters;
import com.galmeto.meshow.room.struct.UserVirtualIds;
import com.galmeto.upload.UploadTaskHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implementing ResultCallback<ResponseParser> and registering through RequestDispatcher lets
 * shared results reach onResult, next to the per-request callbacks. Those results include follow,
 * unfollow, lucky-ID, profile-edit, download and upload events.
 */
public class NameUserCard extends BaseActivity implements ResultCallback<ResponseParser> {
    private View rootView;
    private ImageView avatarBg; //背景
    private TextView nameText; // 主名
    private TextView cityText; // 地区
    private ImageView rechargeIcon; // 贵族等级
    private TextView medalText; //勋章
    private ImageView sexIcon; // 性别
    private TextView idText; // id
    private ImageView actorStartIcon; // 明星等级
    private ImageView richStartIcon; // 富豪等级
    private PhotoScroller photoScroller; // photos
    private RelativeLayout playBackTitle; // “直播历史” View
    private TextView playBackText; // “直播历史” 的文字
    private TextView playBackCount; // “直播历史” 的数量
    private View photoView; // 个人照片
    private RelativeLayout playBackLayout; // “直播历史” 和其下面内容的View
    private KKRecyclerView playBackView;
    private TextView roomPlayStart; // 直播状态
    private ImageView roomPlayIcon; // 直播状态icon
    private TextView fansActCount, fansCount;// 艺人的粉丝数量、粉丝数量
    private TextView followsCount;
    private View followFanGroup;
    private View middleView, meFansView, meChargeView;
    private View actFansView;
    private TextView attentionButton; // 关注或取消
    private RoomPopup roomPopup;
    /**
     * Profile currently displayed. It is null until handleUserCard stores a successful answer, and
     * onNewIntent releases it and sets it back to null when it switches users, so every reader
     * must check for null first.
     */
    private CloneableRoomState userProfile; //用户资料
    /**
     * Holds -1 when the intent carries no "userId" extra; onCreate and onNewIntent show the
     * no-such-user dialog in that case and stop.
     */
    private long userId;
    private String headUrl; //用户头像地址
    /**
     * Both play times are copied from the profile in bindUserProfile and compared there against
     * System.currentTimeMillis() to choose between the next-live and last-live text.
     */
    private long lastPlayTime; // 上次直播的时间
    private long nextPlayTime; // 下次直播的时间
    private int liveStatus; // 直播状态


    /**
     * Decided in onCreate and onNewIntent before initViews runs, because createHeadView picks
     * titles, the edit button and the follow/chat row from it.
     */
    private boolean isSelf = false;// 是否是个人资料

    private boolean fromRoom; // 是否是在房间点击头像进来的
    /**
     * Handle returned by RequestDispatcher.register; onDestroy passes it back to unregister.
     */
    private String requestTag; //请求标记

    /**
     * Shown while a follow or unfollow request is pending; handleFollowSuccess,
     * handleUnfollowResult and handleUpdateProfile dismiss it.
     */
    private LoadingProgressDialog progressDialog; // 请求Dialog
    private LoadingProgressDialog loadingDialog;


    /**
     * Set to typeTwo when the photo source sheet opens; onActivityResult uploads a picked or
     * captured image only while it equals typeTwo.
     */
    private int photoSource = 0;
    /**
     * Target file of the latest camera capture; onActivityResult uploads it when the camera
     * returns RESULT_OK.
     */
    private File cameraFile;
    private LoadingProgressDialog uploadDialog;
    /**
     * Directory for camera captures, created in onCreate and used by takePhoto.
     */
    private File photoDir;

    private TextView propCount; // 道具数量
    private TextView posterCount; // 海报数量
    private TextView photoCount; // 照片数量
    /**
     * Counters behind the count labels. requestUserInfo zeroes propTotal and posterTotal, and each
     * asynchronous result then adds its share or, for posters, sets it.
     */
    private int photoTotal = 0;
    private int propTotal = 0;
    private int posterTotal = 0;
    private WearAvatarView avatarView;


    private View topView;

    private CardHandler cardHandler;
    /**
     * Times of the two most recent title taps, used for double-tap detection in initTitleBar.
     */
    private long lastClickTime = 0;
    private long prevClickTime = 0;
    /**
     * Page index of the news feed; requestAll resets it to 0 before loading more.
     */
    public int pageIndex; // 当前加载的页数

    private PinnedSectionListView bodyList;
    private View headView;
    private View anchorView;
    private TextView topGuide;
    private List<ContentBundle> feedList;
    private ArrayList<ContentBundle> newsList;

    private PullToRefresh refreshLayout;
    /**
     * First-visible position and first-child top saved for two tabs. The scroll listener writes
     * one set according to isFirstTab, and a title double tap zeroes all four.
     */
    private int firstScrollTop = 0;
    private int firstScrollPos = 0;
    private int secondScrollTop = 0;
    private int secondScrollPos = 0;
    /**
     * onResume refetches the profile only while this holds 15, then sets it back to 16.
     * onActivityResult copies result codes 15 and 16 into it, and the task and avatar clicks reset
     * it to 16.
     */
    private int resultState = 16;

    /**
     * 画面刷新、初始化
     */
    private static class CardHandler extends Handler {

        /**
         * A weak reference, so a message still queued after the activity is gone does not keep it
         * in memory; dispatchMessage drops any message once the reference is cleared.
         */
        private WeakReference<NameUserCard> cardRef;

        public CardHandler(NameUserCard card) {
            cardRef = new WeakReference<NameUserCard>(card);
        }

        /**
         * Overrides dispatchMessage, so every message sent here is routed by its what code
         * straight to the card method on the main thread. Codes 1 and 4 to 9 are handled; any
         * other code does nothing.
         */
        @Override
        public void dispatchMessage(Message msg) {
            NameUserCard mCard = cardRef.get();
            if (mCard == null)
                return;
            switch (msg.what) {
                case 1: // 滚到最后
                    mCard.photoScroller.scrollToEnd();
                    break;
                case 4: //更新数据
                    mCard.bindUserProfile();
                    break;
                case 5: // 道具数量统计
                    mCard.updatePropCount();
                    break;
                case 6: // 更新默认头像
                    mCard.updateDefaultAvatar();
                    break;
                case 7: // 海报数目
                    mCard.updatePosterCount();
                    break;
                case 8: // 显示错误信息
                    // msg.obj must hold a boxed Long; handleUserCard puts the failed request's
                    // code there, and ErrorMessages turns it into the toast text.
                    CommonUtil.showToast(mCard, (CharSequence) ErrorMessages.getErrorMessage(((Long) msg.obj).longValue()));
                    break;
                case 9: // 更新id显示
                    mCard.updateIdView();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Released in onDestroy, where it is recycled if it has not been already.
     */
    private Bitmap avatarBitmap;
    private Bitmap defaultBitmap = null;

    /**
     * Reached through CardHandler message 6. It shows defaultBitmap as the avatar and its blurred
     * copy as the backdrop, and does nothing while defaultBitmap is null.
     */
    private void updateDefaultAvatar() {
        if (defaultBitmap != null) {
            Logger.info(tag, "updateDefBmp ");
            avatarView.getAvatarView().setImageBitmap(defaultBitmap);
            avatarBg.setImageBitmap(BitmapUtil.blur(defaultBitmap));
        }
    }

    /**
     * Reads userId, isRoomIn and headUrl from the intent. A missing user id or no network returns
     * right after showing a dialog, before any view is wired or any request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_nameusercard);
        rootView = findViewById(R.id.root_view);
        roomPopup = new RoomPopup(rootView);
        userId = getIntent().getLongExtra("userId", -1);
        fromRoom = getIntent().getBooleanExtra("isRoomIn", false);
        headUrl = getIntent().getStringExtra("headUrl");
        if (userId == -1) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_no_this_user);
            return;
        }

        // Network type 0 is treated as offline here and in every other network check in this
        // class.
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_error_no_network);
            return;
        }
        // Must be decided before initViews, because createHeadView reads isSelf when it builds the
        // header.
        if (userId == AppSettings.getInstance().getSelfId())
            isSelf = true;
        // mkdirs creates the DCIM/Camera folder on external storage when it is missing and changes
        // nothing when it exists.
        photoDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        photoDir.mkdirs();
        cardHandler = new NameUserCard.CardHandler(this);
        // initViews creates loadingDialog, so it has to run before loadingDialog is used a few
        // steps below.
        initViews();
        // Registered before any request goes out, so results handed on by RequestDispatcher can
        // reach onResult; onDestroy unregisters with the same tag.
        requestTag = RequestDispatcher.getInstance()
                .register(this);
        //正在从网络获取个人资料
        progressDialog = new LoadingProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(getString(R.string.kk_loading));
        // handleUserCard dismisses it whether the profile request succeeds or fails; cancelling it
        // finishes the activity through the listener set in initViews.
        loadingDialog.show();
        requestUserInfo();
        requestPosters();
        requestAll();
        onPageChanged(0);
        // When the caller passed an avatar URL, that avatar is drawn at once instead of waiting
        // for the profile; bindUserProfile later skips reloading the same image.
        if (!TextUtils.isEmpty(headUrl)) {
            loadAvatarFromUrl();
        }
    }

    /**
     * Zeroes the counters before asking for the profile and the asset list. This is needed because
     * handleUserCard, handlePropsResult, handleLuckIds and handleTickets all add to propTotal
     * rather than set it. Example: without the reset, a refresh that finds 3 props would turn a
     * shown 3 into 6.
     */
    private void requestUserInfo() {
        posterTotal = 0;
        propTotal = 0;
        // Forced, so that the queue does not merge it into an equal request another screen has in
        // flight (the me tab's own card), whose answer would reach only that screen.
        TaskQueue.getInstance().add(new ViewNameCardReq(this, userId, true, new ResultCallback<UserProfileParser>() {
            @Override
            public void onResult(UserProfileParser parser) {
                handleUserCard(parser);
            }
        }));
        // The asset answer adds its prop-list size to propTotal in handlePropsResult and asks
        // CardHandler to redraw the count.
        TaskQueue.getInstance().add(new UserAssetInfoReq(this, userId, new ResultCallback<GenericParser<UserAssetInfo>>() {

            @Override
            public void onResult(GenericParser<UserAssetInfo> parser) throws Exception {
                handlePropsResult(parser);
            }
        }));
    }

    private void onPageChanged(int type) {
    }

    /**
     * 请求海报
     */
    private void requestPosters() {
        // Only the signed-in user's own card, and only when the stored self profile is an actor,
        // asks for posters; on any other card posterTotal stays 0.
        if (userId == AppSettings.getInstance().getSelfId()
                && AppSettings.getInstance().getSelfProfile().isActor()) {
            TaskQueue.getInstance().add(new UserPostersReq(this, new ResultCallback<GenericParser<UserPosters>>() {
                @Override
                public void onResult(GenericParser<UserPosters> parser) throws Exception {
                    UserPosters data = parser.getData();
                    // A missing data object is passed on as total -1; handlePostersResult reports
                    // that as bad data instead of showing a count.
                    int total = data != null ? data.total : -1;
                    handlePostersResult(parser.getCode(), total);
                }
            }));
        }
    }

    /**
     * Takes a View so it fits a click-handler signature, and passes fromRefresh as false.
     */
    public void goCharRoom(View v) {
        // 直接进入聊天室
        enterRoom(false);
    }

    /**
     * 进入房间操作
     */
    private void enterRoom(boolean fromRefresh) {
        // Checks connectivity first; with no profile loaded nothing happens. On the signed-in
        // user's own actor card, with self-live enabled in config, push streaming starts if
        // LiveApplyHelper allows it. Every other case goes to startRoomActivity.
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showToast(this, R.string.kk_error_no_network);
            return;
        }
        if (userProfile != null) {
            if (userProfile.getUserId() == CommonSetting.getInstance().getSelfUserId()
                    && userProfile.getActorTag() == 1
                    && ConfigManager.getInstance().getConfig().isSelfLiveEnabled()) {
                if (LiveApplyHelper.getInstance().checkApply(this)) {
                    CommonUtil.startPushLive(this);
                }
            } else {
                startRoomActivity(fromRefresh);
            }
        }
    }

    /**
     * The local userId shadows the field. It stays 0 only on the own-card, no-money path, where no
     * room intent is built.
     */
    private void startRoomActivity(boolean from) {
        long userId = 0L;
        // The signed-in user's own card with money at or below 0 goes to push-live when checkApply
        // passes, and otherwise only records a report entry.
        if (userProfile.getUserId() == AppSettings.getInstance().getSelfId() &&
                AppSettings.getInstance().getMoney() <= 0) {
            if (LiveApplyHelper.getInstance().checkApply(this)) {
                CommonUtil.startPushLive(this);
            } else {
                RemarkReporter.insertNormalPage(this, "130", "11503");
            }
        } else {
            // Each branch ends with the profile's user id as the room id.
            // AppEnvironment.cacheTimeout is overwritten with that id unless it held 0.
            if (AppEnvironment.cacheTimeout == 0) {
                userId = userProfile.getUserId();
            } else if (AppEnvironment.cacheTimeout == userProfile.getUserId()) {
                userId = userProfile.getUserId();
                AppEnvironment.cacheTimeout = userProfile.getUserId();
            } else if (AppEnvironment.cacheTimeout != userProfile.getUserId()) {
                userId = userProfile.getUserId();
                AppEnvironment.cacheTimeout = userProfile.getUserId();
            }
            try {
                // The same id is passed for both id arguments; room source and stream type come
                // from the loaded profile.
                Intent intent = CommonUtil.buildRoomIntent(this, userId, userId, userProfile.getRoomSource(), userProfile.getStreamType(), null);
                intent.putExtra("enterFrom", CommonUtil.buildChannelUrl(null, "File"));
                // The card finishes itself when openRoomFromIntent calls onFinished, so leaving
                // the room does not come back to this card.
                CommonUtil.openRoomFromIntent(this, intent, new CommonUtil.FinishCallback() {
                    @Override
                    public void onFinished() {
                        NameUserCard.this.finish();
                    }
                });
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses this instance for another user. It resets the live fields and activityPaused and
     * reads the new id. If the id and network are valid, it drops the old profile, lists and
     * header, then rebuilds the views and repeats the onCreate requests.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        liveStatus = 0;
        activityPaused = false;
        userId = intent.getLongExtra("userId", -1);

        Logger.info(tag, "onNewIntent,userid=" + userId);
        if (userId == -1) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_no_this_user);
            return;
        }
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showMessageDialogByRes(this, R.string.kk_error_no_network);
        } else {
            if (userId == AppSettings.getInstance().getSelfId())
                isSelf = true;
            else
                isSelf = false;
            // A missing extra makes headUrl null, which skips loadAvatarFromUrl at the end of this
            // method.
            headUrl = intent.getStringExtra("headUrl");
            photoScroller.smoothScrollTo(0, 0);

            nextPlayTime = 0L;
            lastPlayTime = 0L;
            // Photos are cleared from the scroller, and the old profile is released before it is
            // dropped, so nothing from the previous user is shown while the new requests run.
            photoScroller.clearPhotos();
            if (userProfile != null) {
                userProfile.release();
            }
            userProfile = null;
            if (feedList != null) {
                feedList.clear();
                feedList = null;
            }
            if (newsList != null) {
                newsList.clear();
                newsList = null;
            }

            // The old header is removed and both references are cleared, so initViews can look up
            // body_list again and add a freshly inflated header. Without this, the list would hold
            // two headers.
            if (bodyList != null && headView != null) {
                bodyList.removeHeaderView(headView);
                bodyList = null;
                headView = null;
            }

            initViews();

            loadingDialog.setMessage(getString(R.string.kk_loading));
            loadingDialog.show();
            requestUserInfo();
            requestPosters();
            requestAll();
            onPageChanged(0);
            if (!TextUtils.isEmpty(headUrl)) {
                loadAvatarFromUrl();
            }
        }
    }

    /**
     * HEAD之外的控件
     */
    private void initViews() {
        // Builds everything outside the header: the title bar, pull-to-refresh, the list with its
        // scroll listener and header, and loadingDialog. Because onNewIntent calls it again, each
        // call replaces the listeners and creates a new loadingDialog.
        initTitleBar();

        anchorView = findViewById(R.id.anchor);
        topGuide = (TextView) findViewById(R.id.top_guide);
        topGuide.setVisibility(View.GONE);

        refreshLayout = (PullToRefresh) findViewById(R.id.refresh_root);
        // Pull-to-refresh repeats the request set of onCreate but does not show loadingDialog.
        refreshLayout.setUpdateHandle(new PullToRefresh.UpdateHandle() {
            @Override
            public void onRefresh() {
                requestUserInfo();
                requestPosters();
                requestAll();
                onPageChanged(0);
            }

            @Override
            public void onReleaseScroll() {

            }

            @Override
            public void onPull() {
            }
        });

        bodyList = (PinnedSectionListView) findViewById(R.id.body_list);

        // The listener does two jobs: it records the scroll position for the current tab, and it
        // fades the title and swaps the title-bar icons while the header scrolls away.
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            int lastTotalCount;
            int lastFirstVisible = 0;
            // 140dp converted to pixels; the title fade runs over the first 140dp of header
            // travel.
            float threshold = CommonUtil.dpToPx(NameUserCard.this, 140.0F);

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On each scroll-state change, it saves the last first-visible index seen by
                // onScroll and the top of the first child, into the first or second field set
                // according to isFirstTab.
                if (isFirstTab) {
                    firstScrollPos = lastFirstVisible;
                    if (view.getChildCount() > 0) {
                        firstScrollTop = view.getChildAt(0).getTop();
                    }
                } else {
                    secondScrollPos = lastFirstVisible;
                    if (view.getChildCount() > 0) {
                        secondScrollTop = view.getChildAt(0).getTop();
                    }
                }

                if (scrollState == SCROLL_STATE_IDLE && CommonUtil.isWifiNetwork()) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                lastTotalCount = visibleItemCount;
                lastFirstVisible = firstVisibleItem;
                // Once the list scrolls past item 4, the top guide appears if its shown flag is
                // unset. It hides after 3 seconds, and the flag is stored only if the guide is
                // still visible when that delay ends.
                if (firstVisibleItem > 4 && topGuide != null && topGuide.getVisibility() == View.GONE && !CommonSetting.getInstance().isTopGuideShown()) {
                    topGuide.setVisibility(View.VISIBLE);
                    topGuide.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (topGuide.getVisibility() == View.VISIBLE) {
                                topGuide.setVisibility(View.GONE);
                                CommonSetting.getInstance().setTopGuideShown(true);
                            }
                        }
                    }, 3000);
                }


                // While the header row is first and its top sits less than threshold above the
                // list, the title alpha is that offset divided by threshold. With a 140dp
                // threshold, a top at -70dp gives alpha 0.5 and the white icons; at -105dp the
                // ratio 0.75 passes 0.7, so the gray icons are used.
                if (view != null && view.getCount() > 0
                        && firstVisibleItem == 0
                        && Math.abs(view.getChildAt(0).getTop()) < threshold
                        ) {
                    if (titleText != null && titleText.getBackground() != null) {
                        titleText.setAlpha(Math.abs(view.getChildAt(0).getTop()) / threshold);
                        if (moreButton != null) {
                            if (Math.abs(view.getChildAt(0).getTop()) / threshold > 0.7) {
                                moreButton.setImageResource(R.drawable.title_more_selector_gray);
                            } else {
                                moreButton.setImageResource(R.drawable.title_more_selector);
                            }
                        }
                        if (profileButton != null) {
                            if (Math.abs(view.getChildAt(0).getTop()) / threshold > 0.7) {
                                profileButton.setImageResource(R.drawable.title_me_info_selector_gray);
                            } else {
                                profileButton.setImageResource(R.drawable.title_me_info_selector);
                            }
                        }
                        if (backButton != null) {
                            if (Math.abs(view.getChildAt(0).getTop()) / threshold > 0.7) {
                                backButton.setImageResource(R.drawable.title_left_nevigation_white_selector_gray);
                            } else {
                                backButton.setImageResource(R.drawable.title_left_nevigation_white_selector);
                            }
                        }
                    }

                } else {
                    // Once the header row is scrolled further than threshold or off screen, the
                    // title is fully opaque and all three buttons use the gray icons. Like the
                    // fade, this applies only when the title has a background drawable.
                    if (titleText != null && titleText.getBackground() != null) {
                        titleText.setAlpha(1.f);
                        if (moreButton != null) {
                            moreButton.setImageResource(R.drawable.title_more_selector_gray);
                        }
                        if (profileButton != null) {
                            profileButton.setImageResource(R.drawable.title_me_info_selector_gray);
                        }
                        if (backButton != null) {
                            backButton.setImageResource(R.drawable.title_left_nevigation_white_selector_gray);
                        }
                    }
                }
            }

        };
        // createHeadView also fills every header field that bindUserProfile and the count updates
        // write to, so it must run before any profile result is bound.
        bodyList.addHeaderView(createHeadView());

        bodyList.setOnScrollListener(onScrollListener);

        initAdapters();

        // Recreated on every initViews call; cancelling it, for example with back while loading,
        // finishes the activity.
        loadingDialog = new LoadingProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        //取消等待框时关闭Activity
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void initAdapters() {

    }


    /**
     * The menu has one report entry. A guest, or a session without a token, is sent to login
     * instead of the report screen.
     */
    private void showReportMenu() {
        OptionMenu menu = new OptionMenu(this);
        menu.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppSettings.getInstance().isGuest() || TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
                    openLogin();
                } else {
                    RemarkReporter.insertNormalPage(NameUserCard.this, "202", "20201");
                    openReport();
                }
                menu.dismiss();
            }
        }).show();

        menu.setType(1);
    }

    /**
     * Needs a loaded profile; it passes the target id, nickname and a fixed report tag to
     * UserReport.
     */
    private void openReport() {
        if (userProfile != null) {
            Intent intent = new Intent(this, UserReport.class);
            intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userProfile.getUserId());
            if (userProfile != null) {
                intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", userProfile.getNickName());
            }
            intent.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 5);
            startActivity(intent);
            RemarkReporter.insertNormalPage(this, "130", "13011");
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        //初始化右按钮
        moreButton = (ImageView) findViewById(R.id.right_bt_text);
        // Opens the report menu for other users; refreshTitle hides this button on the own card,
        // and bindUserProfile swaps its listener to card editing there.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemarkReporter.insertNormalPage(NameUserCard.this, "130", "13013");
                showReportMenu();
            }
        });

        //返回按钮
        backButton = (ImageView) findViewById(R.id.left_bt);
        // Calls super.onBackPressed directly, which bypasses this class's onBackPressed and its
        // report entry; this listener records its own entry instead.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameUserCard.super.onBackPressed();
                RemarkReporter.insertNormalPage(NameUserCard.this, "130", "98");
            }
        });

        //标题，双击回到顶部
        titleText = (TextView) findViewById(R.id.kk_title_text);
        // Two taps less than 300 ms apart jump to the top and clear the saved scroll positions.
        // lastClickTime takes the previous tap and prevClickTime the current one. Example: taps at
        // 1000 and 1250 ms differ by 250, so the list jumps; both times are then zeroed, so a
        // third tap starts a new pair.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = prevClickTime;
                prevClickTime = System.currentTimeMillis();
                if (prevClickTime - lastClickTime < 300) {
                    prevClickTime = 0;
                    lastClickTime = 0;
                    if (bodyList != null) {
                        bodyList.setSelection(0);
                        firstScrollPos = 0;
                        secondScrollPos = 0;
                        firstScrollTop = 0;
                        secondScrollTop = 0;
                    }
                }
            }
        });


        profileButton = (ImageView) findViewById(R.id.right_bt);
        // Passes this card's userId and the current profile, which may still be null if it has not
        // loaded, to UserInfoActivity.
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NameUserCard.this, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userid", userId);
                bundle.putSerializable("UserProfile", userProfile);
                intent.putExtras(bundle);
                startActivity(intent);
                RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11509");
            }
        });

        refreshTitle();
    }

    private View photoLayout;

    /**
     * Inflates the list header and keeps its views in fields. Visibility of the edit button, the
     * follow/chat row, the poster row and the fan/follow group is chosen here from isSelf and the
     * intent's isActor flag. bindUserProfile later corrects the fan/follow group from the loaded
     * profile.
     */
    private View createHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.kk_meshow_nameusercard_head, null);

        // head层
        avatarView = (WearAvatarView) headView.findViewById(R.id.avatar);
        avatarBg = (ImageView) headView.findViewById(R.id.avatar_bg);

        photoLayout = headView.findViewById(R.id.pthto_layout);

        RelativeLayout propRl = (RelativeLayout) headView.findViewById(R.id.prop_rl); // 道具
        TextView propTitle = (TextView) headView.findViewById(R.id.prop_title);
        propCount = (TextView) headView.findViewById(R.id.prop_count);

        RelativeLayout posterRl = (RelativeLayout) headView.findViewById(R.id.poster_rl); // 海报
        TextView posterTitle = (TextView) headView.findViewById(R.id.poster_title);
        posterCount = (TextView) headView.findViewById(R.id.poster_count);

        // The poster row is shown only on the own card of a user whose stored profile is an actor;
        // its taps go to emptyClickListener.
        if (isSelf) {
            propTitle.setText(R.string.kk_prop_me);
            if (AppSettings.getInstance().getSelfProfile().getActorTag() == 1) {
                posterTitle.setText(R.string.kk_poster_me);
                posterRl.setVisibility(View.VISIBLE);
            }
        } else {
            propTitle.setText(R.string.kk_prop_ta);
        }
        propRl.setOnClickListener(propClickListener);
        posterRl.setOnClickListener(emptyClickListener);


        sexIcon = (ImageView) headView.findViewById(R.id.sex_icon);
        medalText = (TextView) headView.findViewById(R.id.family_medal_icon);
        rechargeIcon = (ImageView) headView.findViewById(R.id.recharge);
        vipIcon = (ImageView) headView.findViewById(R.id.vip);

        TextView editTv = (TextView) headView.findViewById(R.id.edit_tv);
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditCard();
                RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11510");
            }
        });

        //如果是自己查看自己的资料，那么隐藏“关注”、“聊天”的两个按钮，反之，显示两个按钮
        LinearLayout attentionChatLayout = (LinearLayout) headView.findViewById(R.id.attention_chat);
        // INVISIBLE rather than GONE keeps the space of the hidden controls in the header layout.
        if (isSelf) {
            attentionChatLayout.setVisibility(View.INVISIBLE);
            editTv.setVisibility(View.VISIBLE);
        } else {
            attentionChatLayout.setVisibility(View.VISIBLE);
            editTv.setVisibility(View.INVISIBLE);
        }
        attentionButton = (TextView) headView.findViewById(R.id.attention);

        TextView chatButton = (TextView) headView.findViewById(R.id.chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs a logged-in session; the user id is turned into an IM id with
                // BangImUtils, and nothing opens until the profile has loaded.
                if (AppSettings.getInstance().isGuest() || TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
                    openLogin();
                } else
                // 聊天界面
                {
                    if (userProfile != null) {
                        MeshowIMDetailActivity.startChat(NameUserCard.this, BangImUtils.toImId(userProfile.getUserId()), BaseImDetailView.DisplayMode.NAMECARD, false);
                        RemarkReporter.insertKeyRemark("130", "13012", BangImUtils.toImId(userProfile.getUserId()));
                    }
                }
            }

        });
        cityText = (TextView) headView.findViewById(R.id.city);
        idText = (TextView) headView.findViewById(R.id.id);
        nameText = (TextView) headView.findViewById(R.id.name);
        actorStartIcon = (ImageView) headView.findViewById(R.id.actor_image_start);
        richStartIcon = (ImageView) headView.findViewById(R.id.rich_image_start);

        // photo
        photoView = headView.findViewById(R.id.photo_view);
        photoView.setVisibility(View.GONE);

        // playback
        playBackLayout = (RelativeLayout) headView.findViewById(R.id.play_back_layout);
        playBackLayout.setVisibility(View.GONE);
        playBackTitle = (RelativeLayout) headView.findViewById(R.id.play_back_title);
        playBackText = (TextView) headView.findViewById(R.id.play_back_text);
        // Opens the play-back history for this card's userId.
        playBackTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NameUserCard.this, PlayBackActivity.class);
                intent.putExtra("key_userId", userId);
                startActivity(intent);
                RemarkReporter.insertNormalPage(NameUserCard.this, "130", "13014");
            }
        });
        playBackCount = (TextView) headView.findViewById(R.id.play_back_count);
        playBackView = (KKRecyclerView) headView.findViewById(R.id.play_back_view);
        LinearLayoutManager lm = new LinearLayoutManager(NameUserCard.this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        playBackView.setLayoutManager(lm);
        // The first item gets 15dp on its left and every item gets 5dp on its right. A row of
        // three items therefore starts 15dp in and has 5dp after each item.
        playBackView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = CommonUtil.dpToPx(15.0F);
                }
                outRect.right = CommonUtil.dpToPx(5.0F);
            }
        });
        roomPlayStart = (TextView) headView.findViewById(R.id.room_play_start);
        roomPlayIcon = (ImageView) headView.findViewById(R.id.room_play_icon);

        // head view层中photo_view
        photoScroller = (PhotoScroller) photoView.findViewById(R.id.photo_view).findViewById(R.id.photo_list);

        // photo count
        photoCount = (TextView) headView.findViewById(R.id.photo_count);
        // 粉丝 & 关注
        followFanGroup = headView.findViewById(R.id.follow_fan_group);
        actFansView = headView.findViewById(R.id.me_act_fansview); // 艺人粉丝
        middleView = headView.findViewById(R.id.middle_view);
        meFansView = headView.findViewById(R.id.me_fansview);
        meChargeView = headView.findViewById(R.id.me_chargeview);
        fansActCount = (TextView) headView.findViewById(R.id.fans_act_count);

        fansCount = (TextView) headView.findViewById(R.id.fans_count);
        followsCount = (TextView) headView.findViewById(R.id.follows_count);

        // The isActor extra is only a first guess before the profile arrives. On another user's
        // actor card, only the actor fan count is shown and the own-card fan, middle and follow
        // views are hidden.
        if (getIntent().getBooleanExtra("isActor", false)) {

            followFanGroup.setVisibility(View.VISIBLE);
            if (isSelf) {
                // 自己的粉丝、关注
                actFansView.setVisibility(View.GONE);
            } else {
                actFansView.setVisibility(View.VISIBLE);

                meFansView.setVisibility(View.GONE);
                middleView.setVisibility(View.GONE);
                meChargeView.setVisibility(View.GONE);
            }
        } else {
            if (isSelf) {
                followFanGroup.setVisibility(View.VISIBLE);
            } else {
                followFanGroup.setVisibility(View.GONE);
            }
            actFansView.setVisibility(View.GONE);

        }

        // 粉丝
        if (isSelf) {
            // The fan count is visible and clickable only on the own card; OnViewFans opens the
            // list only when the count is above 0.
            fansCount.setVisibility(View.VISIBLE);
            fansCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 观看粉丝列表
                    OnViewFans(v);

                }
            });
        } else {
            fansCount.setVisibility(View.GONE);
        }
        // 我关注的人
        if (isSelf) {
            headView.findViewById(R.id.me_chargeview).setVisibility(View.VISIBLE);
            followsCount.setVisibility(View.VISIBLE);
            followsCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 观看我关注的人列表
                    onMyFollowsClick(v);

                }
            });
        }

        // “我”、“TA”的直播历史
        if (isSelf) {
            // The play-back title is formatted with the first-person or third-person word, chosen
            // by isSelf.
            playBackText.setText(getResources().getString(R.string.kk_name_card_play_back, "我"));
        } else {
            playBackText.setText(getResources().getString(R.string.kk_name_card_play_back, "TA"));
        }

        topView = headView.findViewById(R.id.top_view);
        return headView;
    }

    /**
     * Asks for the first news page of up to 10 items, then resets pageIndex to 0 and loads that
     * page of up to 20 items.
     */
    public void requestAll() {
        loadNewsPage(0, 10, false);
        pageIndex = 0;
        loadNewsMore(pageIndex, 20, false);
    }

    public void loadNewsPage(int newsId, int maxCount, boolean refresh) {

    }

    public void loadNewsMore(int pageIndex, int maxCount, boolean refresh) {

    }

    /**
     * The default title and the more-button visibility depend on whether userId is the signed-in
     * user. Once a profile is loaded, its nickname replaces either default title.
     */
    private void refreshTitle() {
        // 自己的显示个人名片，他人的显示默认标题
        if (userId == AppSettings.getInstance().getSelfId()) {
            titleText.setText(R.string.kk_personal_namecard);
            moreButton.setVisibility(View.GONE);
        } else {
            titleText.setText(R.string.kk_room_info_str);
            moreButton.setVisibility(View.VISIBLE);
        }
        if (userProfile != null) {
            titleText.setText(userProfile.getNickName());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Clears activityPaused first, so results that arrive while the screen is visible update it.
     * It resumes the photo scroller and, when a started activity returned result code 15,
     * refetches the profile once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityPaused = false;
        if (photoScroller != null) {
            photoScroller.onActivityResume();
        }
        if (resultState == 15) {
            requestUserInfo();
            resultState = 16;
        }
        RemarkReporter.insertNormalPage(this, "130", "99");
    }

    /**
     * Sets activityPaused as onPause does, so results arriving after the screen stops skip their
     * UI work.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityPaused = true;

        if (photoScroller != null) {
            photoScroller.onActivityPaused();
        }
    }

    /**
     * Example: a posterTotal of 3 is shown as "(3/9)".
     */
    private void updatePosterCount() {
        if (posterCount != null) {
            posterCount.setText("(" + posterTotal + "/9)");
        }
    }

    /**
     * Example: a propTotal of 5 is shown as "(5)".
     */
    private void updatePropCount() {
        if (propCount != null) {
            propCount.setText("(" + propTotal + ")");
        }
    }


    private final String tag = NameUserCard.class.getSimpleName();


    //加载头像
    private void loadAvatarFromUrl() {
        String url = headUrl;
        if (url == null || "".equals(url)) {
            return;
        }
        if (url.startsWith("http://") && CommonUtil.isSdCardMounted()) {
            String path = AppEnvironment.avatarCacheDir + url.hashCode();
            Logger.info(tag, "avatar path = " + path);
            File f = new File(path);
            if (f.exists()) {
                avatarView.getAvatarView().setImageURI(Uri.parse(path));

                avatarBg.setImageBitmap(BitmapUtil.blur(BitmapUtil.decodeSampled(path)));
            } else {
                ApiResponseData resp = new ApiResponseData(url, path);
                ThirdPartyAuth.getInstance()
                        .addTask(resp);
            }
        }
    }

    /**
     * Set by onPause and onStop, and cleared by onResume and onNewIntent. Result handlers read it
     * to skip dialogs, toasts and view work while the screen is not in front.
     */
    private boolean activityPaused;

    /**
     * Copies the loaded profile into every header view. It runs through CardHandler message 4 and
     * directly from handleUpdateProfile, and does nothing while userProfile is null.
     */
    private void bindUserProfile() {
        if (this.userProfile != null) {
            this.nextPlayTime = this.userProfile.getNextPlayTime();
            this.lastPlayTime = this.userProfile.getLastPlayTime();
            this.liveStatus = this.userProfile.getLiveState();
            String avatarUrl = this.userProfile.getAvatarUrl();
            Logger.info(tag, "avatarUrl=" + avatarUrl);
            // Sex 1 picks the male default avatar; any other value picks the female one.
            int defaultIcon = this.userProfile.getSex() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            if (avatarUrl != null && !"".equals(avatarUrl) && avatarUrl.startsWith("http://") && CommonUtil.isSdCardMounted()) {
                if (isSelf) {
                    AppSettings.getInstance().setAvatarUrl(avatarUrl);
                    Logger.verbose(tag, "avatarUrl---" + avatarUrl);

                }
                // Skipped when it equals headUrl except for the part after the last '!', because
                // loadAvatarFromUrl already drew that image. Otherwise the cached file is drawn,
                // with a blurred default backdrop when decoding yields null; a missing cache file
                // queues a download.
                if (!isSameAvatar(avatarUrl, headUrl)) {
                    String path = AppEnvironment.avatarCacheDir + avatarUrl.hashCode();
                    Logger.info(tag, "avatar path = " + path);
                    File f = new File(path);
                    if (f.exists()) {//如果找到了缓存文件
                        avatarView.getAvatarView().setImageURI(Uri.parse(path));//变更头像
                        Bitmap blurBitmap = BitmapUtil.blur(BitmapUtil.decodeSampled(path));
                        if (blurBitmap != null)
                            avatarBg.setImageBitmap(blurBitmap);//变更头像背景
                        else
                            avatarBg.setImageBitmap(BitmapUtil.blur(BitmapFactory.decodeResource(getResources(), defaultIcon)));
                    } else {//如果没找到缓存文件
                        ApiResponseData resp = new ApiResponseData(avatarUrl, path);
                        ThirdPartyAuth.getInstance()
                                .addTask(resp);
                    }
                }
            } else if (headUrl == null || "".equals(headUrl) || !headUrl.startsWith("http://") || !CommonUtil.isSdCardMounted()) {//都没有头像的情况下
                avatarView.getAvatarView().setImageResource(defaultIcon);
                avatarBg.setImageBitmap(BitmapUtil.blur(BitmapFactory.decodeResource(getResources(), defaultIcon)));
            }

            nameText.setText(this.userProfile.getNickName());
            refreshTitle();

            Drawable d = ResourceUtil.getDrawableRes(this.userProfile.getSex() == 1
                    ? ResourceUtil.getDrawableResId("kk_namecard_man") : ResourceUtil.getDrawableResId("kk_namecard_woman"));
            sexIcon.setImageDrawable(d);

            // The type-1 medal fills the medal text, and its id is kept as the view's tag; without
            // such a medal the text is hidden.
            UserMedal medal = UserMedal.findByType(userProfile.getMedalList(), 1);
            if (medal != null) {
                medalText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(medal.getMedalName())) {
                    medalText.setText(medal.getMedalName());
                }
                medalText.setTag(medal.getMedalId());
                medalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                medalText.setVisibility(View.GONE);
            }

            // A type-2 medal picks the nobility icon by a drawable name built from its level;
            // level 3, for example, looks up kk_nobility_icon_lv3. On the own card, the
            // owned-medal list is searched when the first list has none.
            UserMedal nobilityMedal = UserMedal.findByType(userProfile.getMedalList(), 2);
            if (isSelf && nobilityMedal == null) {
                nobilityMedal = UserMedal.findByType(userProfile.getOwnedMedalList(), 2);
            }
            if (nobilityMedal != null) {
                rechargeIcon.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(ResourceUtil.getDrawableResId("kk_nobility_icon_lv" + nobilityMedal.getLevel()));
            } else {
                rechargeIcon.setVisibility(View.GONE);
            }

            // City id 0 leaves the city text empty instead of looking up a name.
            int city = this.userProfile.getCityId();
            if (city != 0)
                cityText.setText(CommonUtil.getCityDisplayName(this, city, false));
            else
                cityText.setText("");
            // Two vip type codes map to two icons; any other value hides the vip icon.
            int carid = this.userProfile.getVipType();
            if (carid == 100004) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.kk_super_vip_icon);
            } else if (carid == 100001 /*vip*/) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.kk_nomal_vip_icon);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            updateIdView();

            // The actor level icon is set only when a resource exists (the lookup does not return
            // -1) and the profile's actor tag is 1; otherwise the icon is made INVISIBLE.
            int iconId = ResourceUtil.getActorLevelIconResId(this.userProfile.actorLevel);
            if (iconId != -1 && this.userProfile.getActorTag() == 1)
                actorStartIcon.setImageResource(iconId);
            else
                actorStartIcon.setVisibility(View.INVISIBLE);


            ResourceUtil.loadRichLevelIcon(this.userProfile.getRichLevel(), this.userProfile.getUserId(), richStartIcon);


            // Corrects the guess made in createHeadView. The own card shows follow and fan counts;
            // another user's actor card shows only the actor fan count; another non-actor hides
            // the whole group.
            if (this.userProfile.isActor()) {
                followFanGroup.setVisibility(View.VISIBLE);
                // fans for actor
                if (isSelf) {
                    actFansView.setVisibility(View.GONE);

                    followsCount.setText("" + this.userProfile.getFollowCount());
                    fansCount.setText("" + this.userProfile.getFansCount());
                } else {
                    actFansView.setVisibility(View.VISIBLE);
                    meFansView.setVisibility(View.GONE);
                    middleView.setVisibility(View.GONE);
                    meChargeView.setVisibility(View.GONE);

                    fansActCount.setText("" + this.userProfile.getFansCount());
                }

            } else {
                if (isSelf) {
                    followFanGroup.setVisibility(View.VISIBLE);
                    fansCount.setText("" + this.userProfile.getFansCount());
                    followsCount.setText("" + this.userProfile.getFollowCount());
                } else {
                    followFanGroup.setVisibility(View.GONE);
                }

            }


            // 个人照片
            ArrayList<PhotoInfo> photos = this.userProfile.getPhotoList();
            // The own card always shows the photo area, even with no photos, so the untagged add
            // slot stays reachable; another user's empty album hides it.
            if (photos == null || photos.size() == 0) {
                if (isSelf) {
                    photoLayout.setVisibility(View.VISIBLE); // 自己的总是显示
                    this.photoView.setVisibility(View.VISIBLE);
                    photoScroller.setPhotoList(photos, isSelf);
                    photoTotal = photos == null ? 0 : photos.size();
                    photoCount.setText("(" + photoTotal + ")");
                } else {
                    photoLayout.setVisibility(View.GONE); // 其他人没有照片不显示
                }
            } else {
                photoLayout.setVisibility(View.VISIBLE);
                this.photoView.setVisibility(View.VISIBLE);
            }
            // A view without a tag is the add-photo slot: it asks for phone binding when needed,
            // otherwise it opens the source sheet. A tagged view holds its PhotoInfo, whose index
            // in the profile's list opens the viewer at that photo; if the photo is not found,
            // only an error is logged.
            photoScroller.setPhotoCilckListener(v -> {
                Logger.info(tag, "photo-" + v.getTag() + " click");
                if (v.getTag() == null) // 添加照片
                {
                    if (CommonUtil.needsPhoneBinding())
                        CommonUtil.showNeedBindPhoneDialog(NameUserCard.this, R.string.kk_chat_check_personal_show);

                    else {
                        showPhotoSourceDialog();
                        RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11516");
                    }

                } else {
                    PhotoInfo photo = (PhotoInfo) v.getTag();
                    int index = userProfile.getPhotoList().indexOf(photo);
                    if (index < 0) {
                        Logger.error(tag, "can't find " + photo + " in photoList");
                    } else {
                        Logger.info(tag, "photo-" + index + " click");
                        previewPhoto(index);
                        RemarkReporter.insertNormalPage(NameUserCard.this, "130", "13006");
                    }
                }
            });
            // A long press acts only on the own card's real photos and offers view or delete; it
            // returns true in every case, so the press is always consumed.
            photoScroller.setPhotoLongClickListener(v -> {
                if (!isSelf)
                    return true;
                if (v.getTag() == null)
                    return true;
                final PhotoInfo photo = (PhotoInfo) v.getTag();
                final int index = userProfile.getPhotoList().indexOf(photo);
                if (index < 0) {
                    Logger.error(tag, "can't find " + photo + " in photoList");
                    return true;
                }
                // Wrapping the activity in the light theme styles this dialog and its list items
                // with Theme_Light, whatever the activity theme.
                ContextThemeWrapper context = new ContextThemeWrapper(NameUserCard.this, android.R.style.Theme_Light);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.kk_photo_operation);
                String[] items = new String[]{
                        getString(R.string.kk_photo_operation_view),
                        getString(R.string.kk_delete)};
                builder.setSingleChoiceItems(
                        new ArrayAdapter<String>(context,
                                android.R.layout.simple_list_item_1, items),
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                switch (which) {
                                    case 0:
                                        previewPhoto(index);
                                        break;
                                    case 1:
                                        deletePhoto(photo);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                );
                builder.create().show();
                return true;
            });
            // Sets the list a second time for every card and derives photoTotal from its size; 4
            // photos show "(4)", and a null list shows "(0)".
            photoScroller.setPhotoList(photos, isSelf);
            photoTotal = photos == null ? 0 : photos.size();
            photoCount.setText("(" + photoTotal + ")");
            Logger.info(tag, "mNextPlaytime=" + nextPlayTime);
            Logger.info(tag, "System.currentTimeMillis()=" + System.currentTimeMillis());
            // liveStatus 1 and 2 both show the live-now text. Any other non-zero value shows the
            // not-live text only for the signed-in non-actor without a room password, and live-now
            // for everyone else.
            if (liveStatus != 0) {
                if (liveStatus == 1) {
                    roomPlayStart.setVisibility(View.VISIBLE);
                    roomPlayStart.setText(getString(R.string.kk_namecard_live_now));
                    roomPlayIcon.setImageResource(R.drawable.kk_room_playing_icon);
                } else if (liveStatus == 2) {
                    roomPlayStart.setVisibility(View.VISIBLE);
                    roomPlayStart.setText(getString(R.string.kk_namecard_live_now));
                    roomPlayIcon.setImageResource(R.drawable.kk_room_playing_icon);
                } else if (this.userProfile.getActorTag() == 0 && this.userProfile.getUserId() == AppSettings.getInstance().getSelfId() && TextUtils.isEmpty(AppSettings.getInstance().getRoomPassword())) {
                    roomPlayStart.setVisibility(View.VISIBLE);
                    roomPlayStart.setText(getString(R.string.kk_name_user_card_none_live));
                    roomPlayIcon.setImageResource(R.drawable.kk_room_un_play_icon);
                } else {
                    roomPlayStart.setVisibility(View.VISIBLE);
                    roomPlayStart.setText(getString(R.string.kk_namecard_live_now));
                    roomPlayIcon.setImageResource(R.drawable.kk_room_playing_icon);
                }
            } else {
                // With liveStatus 0, a future next time is shown only when lastPlayTime is also
                // set. Otherwise a past last time is shown, and otherwise the not-live text is
                // used.
                if ((nextPlayTime != 0 && nextPlayTime > System.currentTimeMillis()) && (lastPlayTime != 0)) {
                    String time = getString(R.string.kk_namecard_next_live) + " : ";
                    roomPlayStart.setText(RoomUtils.formatPlayTime(this, nextPlayTime));
                    roomPlayStart.setVisibility(View.VISIBLE);
                    roomPlayIcon.setImageResource(R.drawable.kk_room_next_play_icon);
                } else if (lastPlayTime != 0 && lastPlayTime < System.currentTimeMillis()) {
                    String time = getString(R.string.kk_namecard_last_live) + " : ";
                    roomPlayStart.setText(RoomUtils.formatPlayTime(this, lastPlayTime));


                    roomPlayStart.setVisibility(View.VISIBLE);
                    roomPlayIcon.setImageResource(R.drawable.kk_room_last_play_icon);
                } else {
                    roomPlayStart.setText(getString(R.string.kk_name_user_card_none_live));
                    roomPlayIcon.setImageResource(R.drawable.kk_room_un_play_icon);
                }
            }
            // The task view goes through enterRoom, like the chat-room button.
            View meTaskView = headView.findViewById(R.id.me_taskview);
            meTaskView.setOnClickListener(taskClickListener);

            avatarView.getAvatarView().setOnClickListener(avatarClickListener);
            // On the own card the more button now opens the card editor; on other cards the follow
            // button is redrawn from the stored follow state.
            if (userId == AppSettings.getInstance().getSelfId()) {
                moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openEditCard();
                        RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11502");
                    }
                });
            } else {
                refreshAttentionButton();
            }
            avatarView.updateAvatarLayout(false).setImageResource(0);

            if (!AppSettings.getInstance().isGuest() && TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
            }

        }
    }//end:bindUserProfile()

    /**
     * 对比两个头像地址
     *
     * @return 两个头像地址截掉最后一个“!”及之后的部分的比较结果，b为空时返回false
     */
    private boolean isSameAvatar(String a, String b) {
        // Example: "x/p.jpg!128" and "x/p.jpg!256" are both cut to "x/p.jpg" and match, while a
        // string with no '!' is compared whole.
        if (!TextUtils.isEmpty(b)) {
            //获取头像中最后一个！的索引，截取前面的部分
            int lastIndexA = TextUtils.lastIndexOf(a, '!');
            String avatarA = lastIndexA == -1 ? a : a.substring(0, lastIndexA);
            int lastIndexB = TextUtils.lastIndexOf(b, '!');
            String avatarB = lastIndexB == -1 ? b : b.substring(0, lastIndexB);
            return TextUtils.equals(avatarA, avatarB);
        }
        return false;
    }

    /**
     * A positive virtual id is shown as "ID:" plus that id, styled by luck type. Types 1, 3 and 4
     * start orange and are recoloured by icon types 1 to 4; types 40 to 45 are red with a fixed
     * icon; any other type is white with no icon. Example: type 3 with icon type 2 gives the
     * purple colour and icon. Otherwise the real user id follows a string prefix, in white and
     * with no drawable.
     */
    private void updateIdView() {
        if (userProfile != null) {
            int id = userProfile.getVirtualId();
            if (id > 0) {
                Drawable leftDrawable = null;
                int idColor = Color.WHITE;
                switch (userProfile.getLuckNewIdType()) {
                    case 1:
                    case 3:
                    case 4:
                        idColor = getResources().getColor(R.color.kk_ff9600);
                        leftDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                        if (userProfile.getIconType() == 1) {
                            idColor = getResources().getColor(R.color.kk_343434);
                            leftDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_black);
                        } else if (userProfile.getIconType() == 2) {
                            idColor = getResources().getColor(R.color.kk_9d12ff);
                            leftDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_purple);
                        } else if (userProfile.getIconType() == 3) {
                            idColor = getResources().getColor(R.color.kk_ff2424);
                            leftDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_red);
                        } else if (userProfile.getIconType() == 4) {
                            idColor = getResources().getColor(R.color.kk_ff9600);
                            leftDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                        }
                        break;
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                        idColor = Color.RED;
                        leftDrawable = getResources().getDrawable(R.drawable.kk_meshow_icon_sheng);
                        break;
                    default:
                        idColor = whiteColor;
                        break;
                }
                idText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                idText.setTextColor(idColor);
                idText.setText("ID:" + id);
            } else {
                idText.setCompoundDrawables(null, null, null, null);
                idText.setText(getString(R.string.kk_meshow_id_) + userProfile.getUserId());
                idText.setTextColor(whiteColor);

            }
        }
    }

    /**
     * Resets resultState and enters the room the same way the chat-room button does.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resultState = 16;
            enterRoom(false);
            RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11511");
        }
    };
    /**
     * Prefers the original avatar URL and falls back to the normal one; with neither set, or with
     * no profile, nothing opens. The viewer gets a one-photo list starting at index 0.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resultState = 16;
            ArrayList<PhotoInfo> list = new ArrayList<>();
            PhotoInfo info = new PhotoInfo();
            if (userProfile != null) {
                if (!TextUtils.isEmpty(userProfile.getOriginalAvatarUrl())) {
                    info.photoUrl = userProfile.getOriginalAvatarUrl();
                } else if (!TextUtils.isEmpty(userProfile.getAvatarUrl())) {
                    info.photoUrl = userProfile.getAvatarUrl();
                } else
                    return;
                list.add(info);
                Intent intent = new Intent(NameUserCard.this, NewPhotoViewer.class);
                intent.putExtra("photos", list);
                intent.putExtra("viewStart", list.indexOf(info));
                intent.putExtra("recycle", false);
                startActivity(intent);
            }
        }
    };
    /**
     * Opens the prop list for this card's userId, whether or not it is the signed-in user.
     */
    private View.OnClickListener propClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //跳转我的道具页/他的道具页
            Intent intent = new Intent(NameUserCard.this, PropsListActivity.class);
            intent.putExtra("userid", userId);
            startActivity(intent);
            RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11515");
        }
    };
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Opens the same prop list when the grid reports a tap on an empty area, and returns false.
     */
    private PropsGridView.OnTouchBlankPositionListener propsMoreListener = new PropsGridView.OnTouchBlankPositionListener() {
        @Override
        public boolean onBlankTouch() {
            Intent intent = new Intent(NameUserCard.this, PropsListActivity.class);
            intent.putExtra("userid", userId);
            startActivity(intent);
            return false;
        }
    };

    /**
     * The view's tag must be an Integer position into newsList. The entry must exist, be enabled
     * and carry profileExtra before the video player opens.
     */
    private View.OnClickListener newsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final int position = (int) view.getTag();

            if (newsList != null
                    && newsList.size() > position
                    && newsList.get(position) != null
                    && newsList.get(position).enabled
                    && newsList.get(position).profileExtra != null) {
                RoomUtils.startNewsVideoPlayer(NameUserCard.this, newsList.get(position).profileExtra.type, newsList.get(position).profileExtra.linkUrl, newsList.get(position).profileExtra.imageUrl, newsList.get(position).detail.userType);
            }
        }
    };


    /**
     * The label, background and colour follow AppSettings.isFollowed for this userId; the click
     * listener is set again on every call.
     */
    private void refreshAttentionButton() {
        if (AppSettings.getInstance().isFollowed(userId)) {
            attentionButton.setText(R.string.kk_has_attentioned);
            attentionButton.setBackgroundResource(R.drawable.kk_namecard_btn_chat_selector);
            attentionButton.setTextColor(getResources().getColor(R.color.kk_ffb300));

        } else {
            attentionButton.setText(R.string.kk_attention);
            attentionButton.setBackgroundResource(R.drawable.kk_btn_attention_selector);
            attentionButton.setTextColor(getResources().getColor(R.color.kk_text_white));

        }
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttention();
            }
        });
    }

    /**
     * Guests and sessions without a token go to login. Otherwise the same AppSettings check
     * chooses between unfollow and follow, and progressDialog stays up until handleFollowSuccess
     * or handleUnfollowResult dismisses it.
     */
    private void toggleAttention() {
        if (AppSettings.getInstance().isGuest() || TextUtils.isEmpty(AppSettings.getInstance().getSessionToken()))
            openLogin();
        else {
            if (AppSettings.getInstance().isFollowed(userId)) {
                TaskQueue.getInstance().add(new UnfollowReq(this, userId));
                progressDialog.setMessage(getString(R.string.kk_cancel_attention_ing));
                RemarkReporter.insertNormalPage(this, "130", "11521");
            } else {
                progressDialog.setMessage(getString(R.string.kk_add_attention_ing));
                TaskQueue.getInstance().add(new FollowReq(this, userId, 0L));
                RemarkReporter.insertNormalPage(this, "130", "11522");
            }
            progressDialog.show();
        }
    }

    private TextView titleText;  // 标题
    private ImageView moreButton; // 更多
    private ImageView profileButton; // 资料箭头
    private ImageView backButton; // 返回

    private ImageView vipIcon; //vip等级


    /**
     * Adds one to propTotal for each medal, first-list or owned, that has a description and a
     * state other than 1; an entry present in both lists counts once per list. Example: two
     * first-list medals with descriptions and state 0, plus one owned medal with state 1, add 2.
     * Returns false only when no profile is loaded.
     */
    private boolean countMedals() {
        if (userProfile == null)
            return false;
        // 勋章计入道具数
        ArrayList<UserMedal> media = new ArrayList<>();
        media.addAll(userProfile.getMedalList());

        if (media != null && userProfile.getOwnedMedalList() != null) {
            if (userProfile.getOwnedMedalList().size() > 0)
                media.addAll(userProfile.getOwnedMedalList());
        }
        if (media != null && !media.isEmpty()) {
            for (UserMedal mm : media) {
                if (mm != null && !TextUtils.isEmpty(mm.getMedalDesc()) && mm.getMedalState() != 1) {
                    propTotal++;
                }
            }
        }

        return true;
    }

    /**
     * ParseResultHolder results are handled first, whatever their state. The other branches match
     * on state, and for follow and unfollow also on parser type. Unmatched states are ignored.
     */
    @Override
    public void onResult(ResponseParser result) {
        if (result instanceof ParseResultHolder)
            handleCommonEvent(result);
        else if (result.getState() == 10003001 && result instanceof FollowFansParser) {
            //关注成功
            handleFollowSuccess(result);
        } else if (result.getState() == 10003002 && result instanceof FollowStatusParser) {
            //取消关注成功
            handleUnfollowResult(result);
        } else if (result.getState() == 20006003) {
            //删除动态
            handleRemoveNews(result);
        } else if (10005046 == result.getState()) {
            //幸运ID
            handleLuckyIdResult(result);
        } else if (10005064 == result.getState()) {
            //幸运ID取消
            handleLuckyIdClear(result);
        } else if (result.getState() == -65518) {
            handleNewsNotice(result);
        } else if (result.getState() == -65519) {
            handleNewsNoticeChange(result);
        } else if (result.getState() == 20006006) {
            handleNewsComment(result);
        } else if (result.getState() == 20006026) {
        } else if (result.getState() == 20006027) {
        } else if (result.getState() == 10005002) {
            //编辑资料
            handleUpdateProfile(result);
        }
    }

    /**
     * -65516 finishes only when CommonUtil reports no connection. -65501 reruns the full request
     * set and shows loadingDialog again. -65496 finishes. Download results reach
     * handleAvatarDownload only when successful, and state 206 goes to handleUploadResult.
     */
    private void handleCommonEvent(ResponseParser result) {
        switch (result.getState()) {
            case -65529:
                ((ParseResultHolder) result).getStatus();
                break;
            case -65516:
                if (!CommonUtil.isConnected())
                    finish();
                break;
            case -65501:
                //刷新
                requestUserInfo();
                requestPosters();
                requestAll();
                onPageChanged(0);
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
                break;
            case -65496:
                finish();
                break;
            case ThirdPartyAuth.TASK_DOWNLOAD:
                if (result.isSuccess()) {
                    ApiResponseData resp = (ApiResponseData) ((ParseResultHolder) result).getResult();
                    handleAvatarDownload(resp);
                }
                break;
            case 206:
                handleUploadResult((ParseResultHolder) result);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog and toast are skipped while paused, but the fan count and button still update on
     * success. Example: an actor card showing 10 fans shows 11.
     */
    private void handleFollowSuccess(ResponseParser result) {
        if (!activityPaused && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (result.isSuccess()) {
            Logger.info(tag, "follow success");
            if (!activityPaused)
                CommonUtil.showToast(this, R.string.kk_follow_success);
            if (userProfile != null) {
                int fc = userProfile.getFansCount();
                userProfile.setFansCount(fc + 1);
            }
            if (fansActCount != null && userProfile != null && userProfile.isActor()) { // 更新粉丝数量
                fansActCount.setText(Html.fromHtml(String.valueOf(userProfile.getFansCount())));
            }
            refreshAttentionButton();
        }
    }

    /**
     * Unlike a follow result, the whole unfollow result is dropped while paused, so the count and
     * button change only when the screen is in front. Example: 10 fans become 9.
     */
    private void handleUnfollowResult(ResponseParser result) {
        if (!activityPaused) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (result.isSuccess()) {
                CommonUtil.showToast(this, R.string.kk_meshow_cancel_attention);
                if (userProfile != null) {
                    int fc = userProfile.getFansCount();
                    userProfile.setFansCount(fc - 1);
                }
                if (fansActCount != null && userProfile != null && userProfile.isActor()) { // 更新粉丝数量
                    fansActCount.setText(Html.fromHtml(String.valueOf(userProfile.getFansCount())));
                }
                refreshAttentionButton();
            }
        }
    }

    /**
     * Acts only on code 0 with a news list present. Matching entries are removed through the
     * iterator, which is how a list is changed during iteration without a
     * ConcurrentModificationException.
     */
    private void handleRemoveNews(ResponseParser result) {
        if (result.getCode() == 0 && newsList != null) {
            //删除一个动态成功
            Iterator<ContentBundle> it = newsList.iterator();
            while (it.hasNext()) {
                ContentBundle bundle = it.next();
                if (bundle != null && bundle.detail != null) {
                    if (bundle.detail.userId == ((Long) result.getExtra("newsId")).longValue()) {
                        it.remove();
                    }
                }
            }
        }
    }


    /**
     * Own card only. On success the prop's lucky id is stored in AppSettings; type, icon type and
     * the matching profile fields are updated only for a positive type. With no profile loaded it
     * returns before updateIdView, which would draw nothing then anyway.
     */
    private void handleLuckyIdResult(ResponseParser result) {
        if (isSelf && result.isSuccess()) {
            Prop p = (Prop) result.getExtra("prop");
            AppSettings.getInstance().setLuckId(p.luckId);
            int luckType = p.luckNewIdType;
            if (luckType > 0) {
                AppSettings.getInstance().setLuckNewIdType(luckType);
                AppSettings.getInstance().setIconType(p.iconType);

                if (userProfile == null) return;
                userProfile.setLuckNewIdType(luckType);
                userProfile.setLuckId(p.luckId);
                userProfile.setIconType(p.iconType);
            }
            updateIdView();
        }
    }

    //清除幸运ID
    private void handleLuckyIdClear(ResponseParser result) {
        // Zeroes lucky id, type and icon type in AppSettings, and in the profile when one is
        // loaded, where the id is then redrawn. With type 0, a positive virtual id falls to the
        // default white style in updateIdView.
        if (result.isSuccess()) {
            AppSettings.getInstance().setLuckId(0);
            AppSettings.getInstance().setLuckNewIdType(0);
            AppSettings.getInstance().setIconType(0);
            if (userProfile != null) {
                userProfile.setLuckNewIdType(0);
                userProfile.setLuckId(0);
                userProfile.setIconType(0);
                updateIdView();
            }
        }
    }

    private void handleNewsNotice(ResponseParser result) {
        if (result instanceof ParseResultHolder) {
            NewsNotice notice = (NewsNotice) ((ParseResultHolder) result).getResult();
        }
    }

    private void handleNewsNoticeChange(ResponseParser result) {
        if (result instanceof ParseResultHolder) {
            NewsNotice notice = (NewsNotice) ((ParseResultHolder) result).getResult();
        }
    }

    private void handleNewsComment(ResponseParser result) {
        if (result.getCode() == 0 && result.getExtra("NewsComment") instanceof RecordInfo) {
            // 可评论
        }
    }

    /**
     * Receives a PhotoInfo in msg.obj and appends it the way a successful upload does: the count
     * goes up, the AppSettings and profile photo lists grow, the scroller moves to the end after
     * 400 ms, and the profile is refetched. While paused it only refetches the profile.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityPaused) {
                // 刷新用户资料
                requestUserInfo();
                return;
            }
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            photoView.setVisibility(View.VISIBLE);
            PhotoInfo photoInfo = (PhotoInfo) msg.obj;
            Logger.info(tag, "getnode " + photoInfo);
            photoScroller.addPhoto(photoInfo);
            photoTotal++;
            photoCount.setText("(" + photoTotal + ")");
            ArrayList<PhotoInfo> mdPics = AppSettings.getInstance().getPhotoList();
            mdPics.add(photoInfo);
            if (userProfile != null) {
                userProfile.getPhotoList().add(photoInfo);
                cardHandler.sendEmptyMessageDelayed(1, 400); // 滚到最后
                requestUserInfo(); // 刷新个人信息界面的描述信息
            }
        }
    };
    private final int typeNone = 0;
    /**
     * Upload type given to DownloadItem; handleUploadResult adds the returned photo only when the
     * result status equals it.
     */
    private final int typeTwo = 2;
    /**
     * Request codes for the camera and gallery pickers, matched in onActivityResult.
     */
    private final int requestCamera = 3023;
    private final int requestGallery = 3021;
    private final int requestUnused = 3025;
    /**
     * A RESULT_OK under this request code finishes the card.
     */
    private final int requestFinish = 3024;

    private int pendingCount = 0;
    private boolean hasLoaded = false;

    /**
     * whiteColor is the text colour for plain IDs in updateIdView.
     */
    private int orangeColor = Color.parseColor("#e67200"), whiteColor = Color.parseColor("#ffffff");

    /**
     * Request code 1 has no case in onActivityResult; only result codes 15 and 16 coming back from
     * the editor have an effect.
     */
    private void openEditCard() {
        startActivityForResult(new Intent(this, MyNameCardEdit.class), 1);
    }

    /**
     * Relies on a loaded profile; callers pass only an index already found in its photo list.
     */
    private void previewPhoto(int index) {
        ArrayList<PhotoInfo> photos = userProfile.getPhotoList();
        Intent intent = new Intent(this, NewPhotoViewer.class);
        intent.putExtra("photos", photos);
        intent.putExtra("viewStart", index);
        startActivity(intent);
    }

    /**
     * On success, the photo is removed from the scroller and photoTotal drops, for example from 4
     * to "(3)"; a failure toasts the error code. A result that arrives while paused is ignored
     * entirely.
     */
    private void deletePhoto(PhotoInfo photo) {
        Logger.info(tag, "delete photo ->" + photo);
        TaskQueue.getInstance().add(new SetAttributeRequest(this, photo.photoId, photo.photoUrl, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser parser) throws Exception {
                if (!activityPaused) {
                    if (parser.isSuccess()) {
                        CommonUtil.showToast(NameUserCard.this, R.string.kk_delete_photo_success);
                        photoScroller.deletePhoto(photo);
                        photoTotal--;
                        photoCount.setText("(" + photoTotal + ")");
                    } else {
                        CommonUtil.showToast(NameUserCard.this,
                                getString(R.string.kk_delete_photo_failed) + ":" + parser.getCode());
                    }
                }
            }
        }));
    }

    private void openLogin() {
        CommonUtil.openLogin(this);
    }

    /**
     * Asks for camera permission first. When it is granted, the capture goes to a new file under
     * photoDir through a Uri from CommonUtil, with read and write grants, and comes back under
     * requestCamera. A denial does nothing.
     */
    private void takePhoto() {
        Logger.info(tag, "doTakePhoto");
        PermissionBuilder.with(this)
                .setOptions(true, false)
                .addPermission(PermissionText.Group.CAMERA)
                .request(new PermissionListener() {
                    @Override
                    public void onGranted(List<String> perms, boolean granted) {
                        try {
                            // The file name carries the capture date and time down to the
                            // millisecond, so each capture gets its own file name.
                            cameraFile = new File(photoDir, createPhotoFileName());
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.getFileUri(NameUserCard.this, cameraFile));
                            intent.putExtra("return-data", true);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, requestCamera);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(List<String> perms, boolean isForever) {

                    }
                });


    }

    /**
     * Accepts any image type; a device without a picker only logs the ActivityNotFoundException.
     */
    private void pickPhotoFromGallery() {
        Logger.info(tag, "doPickPhotoFromGallery");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, requestGallery);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pattern gives "IMG_", 8 date digits, "_", 9 time digits down to milliseconds, then
     * ".jpg"; Locale.US keeps the formatting independent of the device locale.
     */
    private String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(date) + ".jpg";
    }

    /**
     * Checks, in order, the SD card, a session token (only null fails, an empty token passes) and
     * the network, each with its own toast. It then sets photoSource so onActivityResult will
     * upload, and offers camera or gallery.
     */
    private void showPhotoSourceDialog() {
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(this, R.string.kk_no_sdcard);
        } else if (AppSettings.getInstance().getSessionToken() == null) {
            CommonUtil.showToast(this, R.string.kk_login_not_yet);
        } else if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showToast(this, R.string.kk_error_no_network);
        } else {
            photoSource = typeTwo;
            ActionSheet sheet = new ActionSheet(this);
            sheet.setType(1);
            sheet.addItem(R.string.kk_take_photo_camera, R.color.kk_standard_pink,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            takePhoto();
                            sheet.dismiss();
                        }
                    }, R.id.group_take_photo)
                    .addItem(R.string.kk_take_photo_grallery, R.color.kk_standard_pink,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickPhotoFromGallery();
                                    sheet.dismiss();
                                }
                            }, R.id.group_photos).show();
        }
    }

    /**
     * On RESULT_OK, a gallery pick re-checks the network, turns the Uri into a file path and
     * uploads it; a camera result uploads cameraFile; requestFinish closes the card. Result codes
     * 15 and 16 from any request only set resultState for onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestGallery:
                    if (CommonUtil.getNetworkType(this) == 0) {
                        CommonUtil.showToast(this, R.string.kk_error_no_network);
                        break;
                    }
                    if (data == null || data.getData() == null) {
                        CommonUtil.showToast(this, R.string.kk_error_file_not_found);
                        break;
                    }
                    String path = CommonUtil.getPathFromUri(this, data.getData());
                    Logger.info(tag, "get gallery imgpath->" + path);
                    if (path == null) {
                        CommonUtil.showToast(this, R.string.kk_error_file_not_found);
                        break;
                    }
                    if (photoSource == typeTwo) {
                        uploadPhoto(new File(path), typeTwo);
                    }
                    break;
                case requestCamera:
                    if (CommonUtil.getNetworkType(this) == 0) {
                        CommonUtil.showToast(this, R.string.kk_error_no_network);
                        break;
                    }
                    if (photoSource == typeTwo) {
                        uploadPhoto(cameraFile, typeTwo);
                    }
                    break;
                case requestFinish:
                    finish();
                    break;
                default:
                    break;
            }
        } else if (resultCode == 15) {
            resultState = 15;
        } else if (resultCode == 16) {
            resultState = 16;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing file toasts and returns. The progress dialog is cancelable, and a cancel tries to
     * remove the task from UploadManager, toasting only when that succeeds. The dialog is attached
     * to the task as its tag before UploadTaskHandler starts it.
     */
    private void uploadPhoto(File photoFile, int type) {
        if (photoFile == null || !photoFile.exists()) {
            CommonUtil.showToast(this, R.string.kk_error_file_not_found);
            return;
        }
        final DownloadItem task = new DownloadItem(photoFile.getAbsolutePath(), type);

        //设置进度对话框
        uploadDialog = new LoadingProgressDialog(this);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setProgressStyle(1);
        uploadDialog.setCancelable(true);
        uploadDialog.setMessage(getResources().getString(R.string.kk_uploading));
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.info(tag, " ==>ProgressDialog onCancel");
                if (UploadManager.getInstance()
                        .cancelTask(task)) {
                    CommonUtil.showToast(NameUserCard.this, R.string.kk_upload_cancel);
                }
            }
        });
        task.setContext(this);
        task.setTag(uploadDialog);
        UploadTaskHandler.create().startTask(task);
        uploadDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Unregisters from RequestDispatcher so dispatched results stop reaching this instance. It
     * then dismisses the dialogs, drops queued CardHandler messages, releases the photo scroller
     * and profile, recycles the avatar bitmap and clears the header backdrop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.verbose(tag, ">>>onDestroy");
        RequestDispatcher.getInstance().unregister(requestTag);

        //Dialog使用完后一并销毁
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        uploadDialog = null;

        // removeCallbacksAndMessages(null) drops every pending message, including a delayed
        // scroll-to-end, before the handler reference is cleared.
        if (cardHandler != null) {
            cardHandler.removeCallbacksAndMessages(null);
            cardHandler = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        avatarBg = null;
        sexIcon = null;
        nameText = null;
        cityText = null;
        idText = null;
        actorStartIcon = null;
        richStartIcon = null;

        if (photoScroller != null) {
            photoScroller.release();
            photoScroller = null;
        }
        photoTotal = 0;
        roomPlayStart = null;
        followsCount = null; // 关注
        fansCount = null; // 粉丝

        if (userProfile != null) {
            userProfile.release();
        }
        userProfile = null;

        if (avatarBitmap != null) {
            if (!avatarBitmap.isRecycled()) {
                avatarBitmap.recycle();
            }
            avatarBitmap = null;
        }

        if (topView != null) {
            topView.setBackgroundResource(0);
            topView = null;
        }
    }

    /**
     * Opens the fan list only with a loaded profile whose fan count is above 0, passing the count
     * and this card's userId.
     */
    public void OnViewFans(View v) {

        if (userProfile != null && userProfile.getFansCount() > 0) {
            // 自己的粉丝
            Intent intent = new Intent(NameUserCard.this, FansOrFollows.class);
            intent.putExtra("functionTag", 10003004);
            intent.putExtra("userid", userId);
            intent.putExtra("count", userProfile.getFansCount());
            startActivity(intent);
            RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11513");
        }
    }

    /**
     * Opens the follow list only with a loaded profile whose follow count is not 0, passing the
     * count and this card's userId.
     */
    public void onMyFollowsClick(View v) {
        // 跳转到我的关注列表

        if (userProfile != null && userProfile.getFollowCount() != 0) {
            Intent intent = new Intent(NameUserCard.this, FansOrFollows.class);

            intent.putExtra("functionTag", 10003003);
            intent.putExtra("userid", userId);
            intent.putExtra("count", userProfile.getFollowCount());
            startActivity(intent);
            RemarkReporter.insertNormalPage(NameUserCard.this, "130", "11512");
        }
    }

    /**
     * Sets the flag before calling super, so results handled from here on already see the screen
     * as paused.
     */
    @Override
    protected void onPause() {
        this.activityPaused = true;
        super.onPause();
    }

    private boolean isFirstTab = true;

    /**
     * Records the back report after the default back handling; the title-bar back button bypasses
     * this method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RemarkReporter.insertNormalPage(NameUserCard.this, "130", "97");

    }

    ////////////////////////////////////////////////////// 消息回调处理 /////////////////////////////////////////////////////////////


    /**
     * 编辑名片结果处理
     */
    private void handleUpdateProfile(ResponseParser result) {
        //修改个人资料
        if (isSelf) {
            // Own card only: both dialogs are dismissed, and code 0 or 30001047 counts as saved
            // and triggers a fresh profile request. Sex other than -1 and a city above 0 are
            // copied, the nickname only for code 0, and the avatar when non-empty. Each value goes
            // to AppSettings first and then to the profile; a missing profile returns early,
            // skipping the later fields and the rebind.
            if (progressDialog != null)
                progressDialog.dismiss();
            if (loadingDialog != null)
                loadingDialog.dismiss();
            long rc = result.getCode();
            if (rc == 0 || rc == 30001047) {
                requestUserInfo();
                Logger.info(tag, "update namecard info success");
                UserBean ui = (UserBean) result.getExtra("profile");
                if (ui != null) {
                    Logger.info(tag, "update name->" + ui.getNickName());
                    Logger.info(tag, "update sex->" + ui.getSex());
                    Logger.info(tag, "update city->" + ui.getCityId());
                    if (ui.getSex() != -1) {
                        AppSettings.getInstance().setGender(ui.getSex());
                        if (userProfile == null)
                            return;
                        userProfile.setSex(ui.getSex());
                    }
                    if (ui.getCityId() > 0) {
                        AppSettings.getInstance().setCityId(ui.getCityId());
                        if (userProfile == null)
                            return;
                        userProfile.setCityId(ui.getCityId());
                    }
                    if (rc == 0) { // 只有rc为0时才更新昵称
                        String name = ui.getNickName();
                        if (name != null) {
                            AppSettings.getInstance().setNickName(name);
                            if (userProfile == null)
                                return;
                            userProfile.setNickName(name);
                        }
                    }
                    if (!TextUtils.isEmpty(ui.getAvatarUrl())) {
                        AppSettings.getInstance().setAvatarUrl(ui.getAvatarUrl());
                        if (userProfile == null)
                            return;
                        userProfile.setAvatarUrl(ui.getAvatarUrl());
                    }
                    bindUserProfile();
                }
            }
        }
    }

    /**
     * 获取个人资料结果处理
     */
    private void handleUserCard(UserProfileParser parser) {
        // loadingDialog is dismissed for every outcome. An answer for a user other than userId is
        // dropped, such as a late reply for the previous user after onNewIntent switched ids.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (parser.isSuccess()) {
            if (parser.user != null && parser.user.getUserId() != userId)
                return;
            // A successful answer without a user leaves userProfile null and shows the
            // no-such-user dialog instead of binding.
            userProfile = parser.user != null ? parser.user.copyRoomState() : null;
            if (isSelf && userProfile != null) {
                AppSettings.getInstance().saveMyProfile(userProfile);
                AppSettings.getInstance().setPhotoList(userProfile.getPhotoList());
            }

            if (userProfile == null) {
                CommonUtil.showMessageDialogByRes(this, R.string.kk_no_this_user);
            } else {
                // 我的道具统计
                if (userProfile != null && isSelf && userProfile.getLuckId() > 0) {
                    // On the own card a lucky id counts as one prop, and medals are added next.
                    // Message 5 shows this share before message 4 binds the profile, and later
                    // results add props, lucky ids and tickets. Example: 1 + 2 medals + 3 props +
                    // 1 lucky id + 2 tickets shows "(9)".
                    propTotal++;
                }
                countMedals();
                if (cardHandler != null)
                    cardHandler.sendEmptyMessage(5);
                if (cardHandler != null) {
                    cardHandler.sendEmptyMessage(4);
                }
            }
            // Virtual ids are requested after every successful answer, ticket counts only for the
            // own card; both add to propTotal.
            TaskQueue.getInstance().add(new UserVirtualIdsReq(this, userId, new ResultCallback<GenericParser<UserVirtualIds>>() {
                @Override
                public void onResult(GenericParser<UserVirtualIds> parser) throws Exception {
                    handleLuckIds(parser);
                }

            }));
            if (userId == AppSettings.getInstance().getSelfId()) {
                TaskQueue.getInstance().add(new IdTicketCountReq(this, userId, new ResultCallback<GenericParser<IdTicketCount>>() {
                    @Override
                    public void onResult(GenericParser<IdTicketCount> parser) throws Exception {
                        handleTickets(parser);
                    }

                }));
            }
        } else if (parser.getCode() != 30001005) {
            // Code 30001005 fails silently; any other failure sends message 8 with the code, so
            // the error toast is shown from the handler.
            Logger.error(tag, "view namecard failed ->" + parser.getCode());

            if (cardHandler != null) {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = parser.getCode();
                cardHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理头像下载
     */
    private void handleAvatarDownload(ApiResponseData resp) {
        // A null result is ignored. A download matching headUrl or the profile's avatar URL is
        // drawn from the cache file named by that URL's hashCode; if the file is missing, a
        // default chosen from the gender stored in AppSettings is drawn instead. With a profile
        // loaded and the screen in front, the scroller also refreshes any photo with that URL.
        if (resp == null)
            return;
        if (headUrl != null && headUrl.equals(resp.getUrl())) {
            int defaultIcon = AppSettings.getInstance().getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            String path = AppEnvironment.avatarCacheDir + headUrl.hashCode();
            File f = new File(path);
            if (f.exists()) {
                avatarView.getAvatarView().setImageURI(Uri.parse(path));
                avatarBg.setImageBitmap(BitmapUtil.blur(BitmapUtil.decodeSampled(path)));
            } else {
                avatarView.getAvatarView().setImageResource(defaultIcon);
                avatarBg.setImageBitmap(BitmapUtil.blur(BitmapFactory.decodeResource(getResources(), defaultIcon)));
            }
        }
        if (userProfile != null) {
            String url = userProfile.getAvatarUrl();
            if (url != null && url.equals(resp.getUrl())) {
                int defaultIcon = AppSettings.getInstance().getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
                String path = AppEnvironment.avatarCacheDir + url.hashCode();
                File f = new File(path);
                if (f.exists()) {
                    avatarView.getAvatarView().setImageURI(Uri.parse(path));
                    avatarBg.setImageBitmap(BitmapUtil.blur(BitmapUtil.decodeSampled(path)));
                } else {
                    avatarView.getAvatarView().setImageResource(defaultIcon);
                    avatarBg.setImageBitmap(BitmapUtil.blur(BitmapFactory.decodeResource(getResources(), defaultIcon)));
                }
            }
            if (photoScroller != null && !activityPaused) {
                photoScroller.updatePhotoByUrl(resp.getUrl());
            } else {
                Logger.error(tag, "updatePhoto but mPhotoScroller=" + photoScroller + ",mActivityPaused=" + activityPaused);
            }
        }

    }

    /**
     * 获取我的道具的处理
     */
    private void handlePropsResult(GenericParser<UserAssetInfo> parser) {

        // Needs success and a propList that is an ArrayList. A non-empty list adds its size to
        // propTotal and redraws through message 5, and an empty one only logs; bad data and
        // failures toast an error.
        if (parser.isSuccess()) {
            final UserAssetInfo myProps = parser.getData();
            if (myProps != null && myProps.propList != null && myProps.propList instanceof ArrayList) {
                final List<?> lists = myProps.propList;
                if (lists != null && lists.size() != 0) {
                    propTotal += lists.size();
                    if (cardHandler != null)
                        cardHandler.sendEmptyMessage(5);
                } else {
                    Logger.info(tag, "get my props none...");
                }
            } else {
                Logger.error(tag, "get my props failed->on error data");
                CommonUtil.showToast(this, R.string.kk_get_prop_failed);
            }

        } else {
            Logger.error(tag, "get my props failed->" + parser.getCode());
            CommonUtil.showToast(this, R.string.kk_get_prop_failed);
        }
    }

    /**
     * 获取海报的处理
     */
    private void handlePostersResult(long code, int total) {
        // Ignored while paused. Unlike the prop results, it sets posterTotal outright instead of
        // adding, then message 7 redraws the label.
        if (activityPaused)
            return;
        if (code != 0) {
            Logger.error(tag, "get my posters failed->" + code);
            CommonUtil.showToast(this, R.string.kk_get_posters_failed);

        } else {
            if (total == -1) {
                Logger.error(tag, "get my posters failed->on error data");
                CommonUtil.showToast(this, R.string.kk_get_posters_failed);
            } else {
                posterTotal = total;
                if (cardHandler != null) {
                    cardHandler.sendEmptyMessage(7);
                }
            }
        }
    }

    /**
     * 上传图片处理
     */
    private void handleUploadResult(ParseResultHolder result) {
        // While paused, only a successful upload triggers a profile refetch. Otherwise the
        // progress dialog is reset and closed. Failures other than code 20001007 toast the result
        // text.
        if (activityPaused) {

            if (result.isSuccess())
                requestUserInfo(); // 刷新个人信息界面的描述信息
            return;
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.setProgress(0);
            uploadDialog.dismiss();
        }

        Logger.verbose(tag, "uploadRc=" + result.getCode());
        if (result.isSuccess()) {
            Logger.info(tag, "upload success->");
            PhotoInfo photoInfo = (PhotoInfo) result.getResult();
            if (photoInfo == null) {
                Logger.error(tag, "no photo data");
                CommonUtil.showToast(NameUserCard.this, R.string.kk_upload_failed);
            } else {
                Logger.info(tag, "uploadtask.getUploadType()=" + result.getStatus());

                // Only the typeTwo status adds the photo: a copy of the returned PhotoInfo goes to
                // the scroller, the count, the AppSettings list and the profile list. The scroller
                // then moves to the end after 400 ms and the profile is refetched.
                if (typeTwo == result.getStatus()) {
                    photoView.setVisibility(View.VISIBLE);
                    PhotoInfo pi = new PhotoInfo(photoInfo);
                    Logger.info(tag, "getnode " + pi);
                    photoScroller.addPhoto(pi);
                    photoTotal++;
                    photoCount.setText("(" + photoTotal + ")");
                    ArrayList<PhotoInfo> mdPics = AppSettings.getInstance().getPhotoList();
                    mdPics.add(pi);

                    if (userProfile != null) {
                        userProfile.getPhotoList().add(pi);
                        cardHandler.sendEmptyMessageDelayed(1, 400); // 滚到最后
                        requestUserInfo(); // 刷新个人信息界面的描述信息
                    }
                } else if (result.getStatus() == typeNone) {
                }
            }
        } else if (result.getCode() != 20001007) {
            //上传失败
            CommonUtil.showToast(this, result.getText());
        }
    }

    /**
     * 幸运ID处理
     */
    private void handleLuckIds(GenericParser<UserVirtualIds> parser) {
        // A non-empty id list adds its size to propTotal and is then cleared. An empty list on the
        // own card, while AppSettings holds a lucky type, clears the stored lucky id and redraws
        // the id through message 9.
        final UserVirtualIds luckyIds;
        List<?> idList;
        if (parser.isSuccess()) {
            luckyIds = parser.getData();
            if (luckyIds != null) {
                idList = luckyIds.idList;
                if (idList != null && idList.size() > 0) {
                    propTotal += idList.size();
                    if (cardHandler != null) {
                        cardHandler.sendEmptyMessage(5);
                    }
                    idList.clear();
                } else if (isSelf && AppSettings.getInstance().getLuckNewIdType() > 0) {
                    AppSettings.getInstance().setLuckId(0);
                    if (cardHandler != null) {
                        cardHandler.sendEmptyMessage(9);
                    }
                }
            }
        } else {
            Logger.error(tag, "rc==" + parser.getCode());
            CommonUtil.showToast(this, R.string.kk_get_luck_id_failed);
        }
    }

    /**
     * 秀票处理
     */
    private void handleTickets(GenericParser<IdTicketCount> parser) {
        // Ignored while paused; a non-empty ticket list adds its size to propTotal, redraws
        // through message 5 and is then cleared.
        if (activityPaused)
            return;
        final IdTicketCount idTicketCount;
        List<?> propList;
        if (parser.isSuccess()) {
            idTicketCount = parser.getData();
            if (idTicketCount != null) {
                propList = idTicketCount.propList;
                if (propList != null && propList.size() > 0) {
                    propTotal += propList.size();
                    if (cardHandler != null) {
                        cardHandler.sendEmptyMessage(5);
                    }
                    propList.clear();
                }
            }
        } else {
            Logger.error(tag, "rc==" + parser.getCode());
            CommonUtil.showToast(this, R.string.kk_get_ticket_failed);
        }
    }
}
