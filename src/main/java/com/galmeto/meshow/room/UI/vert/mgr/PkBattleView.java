/*
 * Drives the PK overlay of a live room. Room callbacks push PK state in, and the class turns it
 * into player tiles, score bars, timers, start and result animations, and reports back through
 * RoomCallbacks.PkViewCallback. onRoomRank and onRankListUpdated store pkInfo and pkType, then
 * refreshPkState assigns players by pkState, registers their seats, and starts either the
 * countdown (pkType 2) or the punishment timer with the result (pkType 3). Work that needs
 * roomInfo, a 4:3 video layout or a shown cover is parked in a pending field and replayed by
 * onRoomInfo, onSurfaceViewChanged or refreshPkState. pkState, pkRoundCounter, happyMode and the
 * player Badges are shared by all handlers, and stopPk, onSeatPairUpdated, the timers' onFinish,
 * onDetach, onExitRoom and destroy reset them.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AsyncPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.parser.ConfigInfoParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.HttpRequestTask;
import com.galmeto.kkcommon.sns.socket.parser.PkFansParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStatusParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.ItemGroup;
import com.galmeto.kkcommon.struct.Range;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.ResourceItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.Tag;
import com.galmeto.kkcommon.struct.UserItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceDownloadManager;
import com.galmeto.kkcommon.util.ResourceUtil;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.ThreeButtonDialog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.StrokeTextView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.PkStarUpAnimation;
import com.galmeto.meshow.room.poplayout.FarmerInfoPopLayout;
import com.galmeto.meshow.room.poplayout.PkRankPopWindow;
import com.galmeto.meshow.room.poplayout.PunishmentSelectDialog;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements many room callback interfaces, and most of their methods have empty bodies here. The
 * ones that act are the PK info pushes, score and seat updates, layout visibility, room info and
 * punishment text callbacks. Every view field below is bound once in bindViews or lazily in
 * initHappyPkLayout, then reused for every PK round.
 */
public class PkBattleView extends BaseManager implements BaseActivity.ActivityListener,
        VertRoomCallback.StateCallback, VertRoomCallback.VisibilityCallback, VertRoomCallback.PopCallback, VertRoomCallback.ChatCallback, VertRoomCallback.SocketCallback,
        VertRoomCallback.LifecycleCallback, VertRoomCallback.ActorCallback, VertRoomCallback.FollowCallback,
        VertRoomCallback.VertGiftCallback {

    /**
     * Extra upward shift, in pixels, that updateLayoutParams subtracts from
     * defaultCenterIconTopMargin only in pkState 3. The field is static and every constructor
     * rewrites it with the same 37dp conversion, so all instances share one value.
     */
    private static int centerIconExtraOffset;
    private static final String TAG = PkBattleView.class.getSimpleName();
    /**
     * Minimum bar width in dp that updateScoreBars keeps for each side, before 7dp per extra score
     * digit is added. It is 50 on the onRoomRank, resetLayout, onDetach, onExitRoom and destroy
     * paths and 63 after onRankListUpdated. Because it is static, a value set by one instance is
     * seen by every other instance.
     */
    private static int pkWidthBase = 50;
    protected ImageView pkTopRightQuickSendIcon;
    protected ImageView pkAudioRightQuickSendIcon;
    protected ImageView pkLeftTopQuickSendIcon;
    /**
     * Digit countdown shown in the last ten seconds of the pkType 2 timer. It is created inside
     * the timer tick, and stopPk, onDetach, onExitRoom, destroy and the next pkType 2 refresh
     * release it and null it.
     */
    private CountdownAnimator countdownAnimator;
    private PkRankPopWindow pkRankPopup;
    private RelativeLayout pkTopLeftLayout;
    private TextView pkTopLeftName;
    private TextView pkTopLeftAttention;
    private RelativeLayout pkTopCenterLayout;
    private TextView pkTopCenterName;
    private TextView pkTopCenterAttention;
    private View pkTopBlankView;
    private RelativeLayout pkTopRightLayout;
    private TextView pkTopRightName;
    private TextView pkTopRightAttention;
    private RelativeLayout pkLeftTopLayout;
    private TextView rightPunishment;
    private RelativeLayout pkResultRoot;
    private View pkResultAnimRoot;
    private View pkThreeResultAnimRoot;
    private RelativeLayout leftResultMask;
    private RelativeLayout leftResultWin;
    private RelativeLayout rightResultMask;
    private RelativeLayout rightResultWin;
    private ImageView pkThreeLeftResultWin;
    private ImageView pkThreeRightResultWin;
    private View leftWinImg;
    private View rightWinImg;
    private ImageView resultADraw;
    private SVGAImageView resultDrawSvga;
    private ImageView leftResultWinBg;
    private ImageView leftResultWinImg;
    private SVGAImageView leftResultWinSvga;
    private ImageView rightResultWinBg;
    private ImageView rightResultWinImg;
    private SVGAImageView rightResultWinSvga;
    private PkStarUpAnimation starAnimation;
    private View happyPkStartAnimRoot;
    private View happyPkStartLeftUser;
    private View happyPkStartRightUser;
    private ImageView threePkStartLeftUser;
    private ImageView threePkStartRightUser;
    private TextView pkLeftTopName;
    private TextView pkLeftTopAttention;
    private RelativeLayout pkRootParent;
    private RelativeLayout pkRoot;
    private RelativeLayout pkLine;
    private ImageView centerWindowImg;
    private ImageView pkCenterIconBg;
    private ImageView leftPkRankDanImg;
    private ImageView rightPkRankDanImg;
    private RelativeLayout pkRankScoreLayout;
    private RelativeLayout pkCountDownRoot;
    private RelativeLayout pkTopLeftLogoLayout;
    private ImageView pkTopLeftLogoImg;
    private RelativeLayout pkTopRightLogoLayout;
    private ImageView pkTopRightLogoImg;
    private RelativeLayout pkLeftLayout;
    private RelativeLayout progressLine;
    private TextView pkLeftName;
    private TextView pkLeftNum;
    private RelativeLayout pkRightLayout;
    private TextView pkRightName;
    private TextView pkRightNum;
    private ImageView pkRightQuestion;
    private TextView pkCenterLine;
    private TextView pkTime;
    private TextView leftPunishment;
    /**
     * Gifts looked up from each player's giftId in refreshPkState. The top logo taps send them,
     * and only when the gift id and the player's userId are both positive.
     */
    private Gift leftGift;
    private Gift rightGift;
    /**
     * Total pixel width that updateScoreBars splits between the two bars. It is recomputed on
     * every call from screenMinSide, minus room for the gift logos when both players have one.
     */
    private int pkWidth;
    private PunishmentSelectDialog.Builder punishmentBuilder;
    /**
     * Cover placement built by showCover. It runs at once when isPortraitLayout is true; otherwise
     * it is kept until onSurfaceViewChanged sees a 4:3 video view. clearPKPos drops it.
     */
    private ActionCallback coverAction;
    private FarmerInfoPopLayout farmerInfoPopup;
    private RelativeLayout grabLandLordRoot;
    private TextView grabLandlordNum;
    private TextView grabLandlordTime;
    /**
     * Frame animation of the centre icon. It is built only when the config file parsed into two or
     * more parts. Its onEnd chains centerScaleAnimator, so every null check on it also skips the
     * shrink that follows.
     */
    private FrameAnimator<String> centerIconAnimator;
    private ValueAnimator centerScaleAnimator;
    private ValueAnimator starAnimator;
    private ViewGroup.MarginLayoutParams centerIconLp;
    private ViewGroup.MarginLayoutParams leftWinIconLayParams;
    private ViewGroup.MarginLayoutParams rightWinIconLayParams;
    /**
     * Comma-separated parts of the downloaded config file: a frame count first, then one shared
     * duration or one duration per frame. While it is null or empty, the constructor and
     * initHappyPkLayout call loadPkConfig again.
     */
    private String[] configParts;
    private int[] frameDurations;
    private String[] framePaths;
    private SVGAParser streakParser;
    private SVGAParser resultParser;
    private URL streakAnimUrl;
    private ImageView centerIcon;
    private CircleImageView leftHead;
    private CircleImageView rightHead;
    private TextView leftName;
    private TextView leftPath;
    private TextView leftWinNum;
    private TextView rightName;
    private TextView rightPath;
    private TextView rightWinNum;
    private AnimationSet leftStartAnim;
    private AnimationSet rightStartAnim;
    private AnimationSet threeLeftStartAnim;
    private AnimationSet threeRightStartAnim;
    private AnimationDrawable resultBgAnim;
    private AnimationDrawable resultWinImgAnim;
    private Badge thirdPlayer;
    private RelativeLayout.LayoutParams pkLeftLineParams;
    private RelativeLayout.LayoutParams pkRightLineParams;
    private URL resultAnimUrl;
    private String streakAnimUrlText;
    private String resultAnimUrlText;
    private AsyncPlayer winPlayer;
    private Uri winVoiceUri;
    /**
     * Twelve decoded bitmaps in a fixed order: indices 0 to 9 are the digit images and 10 and 11
     * the two suffix images. applyStreakAnimation swaps them into the streak animation's layers.
     */
    private ArrayList<Bitmap> streakBitmaps;
    /**
     * One ValueAnimator reused for every result shrink. Starting a new shrink cancels the one in
     * progress, and hidePkLayout(false) nulls it so the next use builds a fresh one.
     */
    private ValueAnimator sharedAnimator;
    private RelativeLayout.LayoutParams resultParams;
    private RelativeLayout.LayoutParams rightResultWinParams;
    private RelativeLayout.LayoutParams drawResultParams;
    /**
     * Start-screen work deferred by showPkStart while the video view is not yet 4:3. Only the
     * latest deferral is kept. runPendingStartAction replays it and hidePkLayout clears it.
     */
    private ActionCallback pendingStartAction;
    /**
     * Punishment text work parked by onTextUpdated or onTextChanged while roomInfo or pkInfo is
     * null. refreshPkState replays it once and clears it.
     */
    private ActionCallback pendingPunishmentAction;
    /**
     * Online-state update parked by onSeatLocked until the centre user's cover exists.
     * checkThreePKHostOnlineState replays it after showCover, and clearPKPos drops it.
     */
    private ActionCallback pendingOnlineStateAction;
    /**
     * refreshPkState call parked by onRoomRank or onRankListUpdated while roomInfo is still null.
     * onRoomInfo replays it, because isCurrentUser cannot tell sides apart without roomInfo.
     */
    private ActionCallback pkInfoRefresh;
    /**
     * The single active timer: either the pkType 2 countdown or a punishment timer. Each path that
     * creates one cancels and nulls the previous timer first, so at most one ticks.
     */
    protected CountDownTimer countDownTimer;
    protected RelativeLayout pkTopLayout;
    protected RelativeLayout pkTopAudioLayout;
    protected View happyPkLayout;
    /**
     * Room data delivered by onRoomInfo. Until it arrives, isCurrentUser returns false for
     * everyone and refreshes are deferred.
     */
    protected GiftListInfo roomInfo;
    protected RoomInfo pkInfo;
    /**
     * Player slots filled by assignPlayers. leftPlayer, rightPlayer and, in pkState 2, thirdPlayer
     * are used in the other states. landlord, firstFarmer and secondFarmer are used only in
     * pkState 3, and the tiles, bars, covers and results read whichever set matches pkState.
     */
    protected Badge leftPlayer;
    protected Badge rightPlayer;
    protected Badge landlord;
    protected Badge firstFarmer;
    protected Badge secondFarmer;
    /**
     * Id of the current PK, taken from pkInfo.ownerId. Push handlers compare it with the event's
     * pkId and ignore events for other PKs.
     */
    protected long pkId;
    /**
     * Selects the refresh path. 2 runs the countdown with the player intro, 3 runs the punishment
     * timer and shows the result, 1 runs only the grab display from onRankListUpdated, and -1 or
     * any other value hides the layout in refreshPkState.
     */
    protected int pkType;
    protected ImageView pkTopLeftQuickSendIcon;
    protected ImageView pkAudioLeftQuickSendIcon;
    /**
     * Last visibility reported to onVisibilityChanged. The PK-begin toast is shown only while it
     * is true.
     */
    private boolean visibleFlag = false;
    /**
     * Current PK state read by nearly every method. 0 means none, 3 switches to the landlord and
     * farmer roles, and 2 adds the centre player. 1 to 3 drive the start and end callbacks, and 4
     * only changes the centre icon animation.
     */
    public int pkState = 0;
    /**
     * Set by onLayoutHidden and cleared by onLayoutShown. While it is set, showPkStart returns at
     * once.
     */
    private boolean paused = false;
    /**
     * Round gate for showPkStart: the posted start work runs only while the counter is above 0.
     * refreshPkState increments it, round ends decrement it, and stop and reset paths set it to 0.
     */
    private AtomicInteger pkRoundCounter = new AtomicInteger(0);
    /**
     * Accepts live score pushes in onSeatStateUpdated only while true. It is set by pkType 2 info
     * and cleared by pkType 3 info, by onSeatUsersUpdated and by the reset paths.
     */
    private boolean happyMode = false;
    /**
     * Outcome from computeResult. showResult uses it to pick the animation, and showPunishmentText
     * uses it to pick the losing side.
     */
    protected PkResult result = PkResult.draw;
    /**
     * Frame count and shared frame duration parsed from the config. destroy zeroes both.
     */
    private int configCount = 0;
    private int frameDuration = 0;
    /**
     * Hides the countdown root when the digit countdown finishes, so the next tick at ten seconds
     * or less can build a new one.
     */
    CountdownAnimator.CountdownListener countdownListener = new CountdownAnimator.CountdownListener() {
        @Override
        public void onCountdownFinished() {
            if (pkCountDownRoot != null) {
                pkCountDownRoot.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Time of the last accepted onSeatUsersUpdated. Calls within 1000ms of it are dropped.
     */
    private long lastUpdateTime = 0L;
    /**
     * Stops an SVGA view and removes its drawable. destroy applies it to the three result views.
     */
    ValueConsumer<SVGAImageView> svgaCleaner = view -> {
        view.stopAnimation();
        view.setImageDrawable(null);
    };
    /**
     * Time of the last hidePkLayout(true) from onLayoutHidden. It limits that hide to once per
     * second, and onLayoutShown resets it to 0.
     */
    private long lastPauseTime = 0L;
    /**
     * Lock shared by the two score-effect methods and onSeatAction, so score effects and fan-list
     * updates are posted one at a time.
     */
    private Object scoreLock = new Object();
    protected Context context;
    protected RoomPopup pop;
    protected View rootView;
    private long roomId;
    protected RoomCallbacks.PkViewCallback callbacks;
    protected RoomCallback observer;
    /**
     * Size of the video area used to scale seat regions in layoutCenterWindow. The constructor
     * sets it to 4:3 of screenMinSide, and onSurfaceViewChanged updates the height.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Top margins of the intro and win views, measured up from the bottom of the PK area. The
     * constructor derives them from a 4:3 video height, and updateLayoutParams recomputes the
     * intro and centre-icon ones from the current PK area height.
     */
    private int resultAnimTopMarginHappyPk;
    private int resultAnimTopMarginThreePk;
    protected int defaultCenterIconTopMargin;
    private int modeCenterIconTopMargin;
    private int limitCenterIconTopMargin;
    private int threePkWinTopMargin;
    private int threePkWinBounceMargin;
    private int resultBottomMargin;
    /**
     * Room mode from the constructor, later replaced by roomInfo.getRoomMode(). Modes 17 and 14
     * take the audio branch of updateRoomTypeForPk and count as 4:3 in isPortraitLayout.
     */
    protected int roomMode;
    protected PkCoverManager coverManager;
    protected PkSeatManager seatManager;
    /**
     * Names of the five image layers that applyStreakAnimation fills with digit and suffix
     * bitmaps.
     */
    private String[] streakLayerNames;
    /**
     * Base PK area: full width and 4:3 of screenMinSide in height, 83dp from the top.
     * updateLayoutParams uses it as is, or 32dp taller in pkState 3.
     */
    private RelativeLayout.LayoutParams defaultParams;

    public PkBattleView(Context context, RoomPopup pop, View rootView, long roomId, int roomMode,
                        RoomCallbacks.PkViewCallback callbacks, RoomCallback observer) {
        this.context = context;
        this.pop = pop;
        this.rootView = rootView;
        this.roomId = roomId;
        this.callbacks = callbacks;
        this.observer = observer;
        // Handler for the delayed cover display and result-animation steps. stopPk, onDetach and
        // onExitRoom clear all of its queued messages.
        mainHandler = new Handler();
        centerIconExtraOffset = CommonUtil.dpToPx(37.0F);
        // Binds every view and listener before the margins below are computed. The margins only
        // feed later layout calls.
        bindViews(rootView);
        videoWidth = AppEnvironment.screenMinSide;
        // Video height is 3/4 of the short screen side. For a short side of 1080px that gives
        // 810px, and the margins below count up from that height.
        videoHeight = AppEnvironment.screenMinSide * 3 / 4;
        resultAnimTopMarginHappyPk = AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(134.0F);
        resultAnimTopMarginThreePk = AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(190.0F);
        defaultCenterIconTopMargin = AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(184.0F);
        // Integer math in order: 1080*3/4 = 810, 810*36 = 29160, /100 = 291px, then minus 41dp.
        // layoutCenterWindow later overwrites it from the centre seat's region.
        modeCenterIconTopMargin = AppEnvironment.screenMinSide * 3 / 4 * 36 / 100 - CommonUtil.dpToPx(41.0F);
        limitCenterIconTopMargin = AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(164.0F);
        threePkWinTopMargin = AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(223.0F);
        threePkWinBounceMargin = AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(126.0F);
        resultBottomMargin = CommonUtil.dpToPx(70.0F);
        this.roomMode = roomMode;
        // Cover and seat managers are created only on this branch. Without them, covers, seat
        // positions and touch forwarding do nothing, and each use of either manager checks it for
        // null.
        if (roomMode != 17 || this.roomMode == 14) {
            coverManager = new PkCoverManager(rootView);
            // isBusy reports callbacks.onBackPressed(), and false when there are no callbacks.
            // onPosSelected passes the tapped user id to onAnchorClick.
            seatManager = new PkSeatManager(new PkSeatManager.PkSeatCallback() {
                @Override
                public boolean isBusy() {
                    return PkBattleView.this.callbacks != null ? PkBattleView.this.callbacks.onBackPressed() : false;
                }

                @Override
                public void onPosSelected(long userId) {
                    if (PkBattleView.this.callbacks != null) {
                        PkBattleView.this.callbacks.onAnchorClick(userId);
                    }
                }
            });
        }
        // Layer names win1 to win5 of the streak animation, in the order applyStreakAnimation
        // indexes them (0 to 4).
        streakLayerNames = new String[]{"win1", "win2", "win3", "win4", "win5"};
        // configParts is always null in a new instance, so this load runs on every construction.
        if (configParts == null || configParts.length == 0) {
            loadPkConfig();
        }
        // Builds the default area, then applies it through applyLayoutParams, which also hands it
        // to the cover manager.
        defaultParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppEnvironment.screenMinSide * 3 / 4);
        defaultParams.topMargin = CommonUtil.dpToPx(83.0F);
        applyLayoutParams(defaultParams);
    }

    /**
     * Forwards a touch point to the seat manager. The touch is ignored when the room mode did not
     * create one.
     */
    public void handleTouch(float x, float y) {
        if (seatManager != null) {
            seatManager.onTouch(x, y);
        }
    }

    @Override
    public void onUserRankUpdated(long ownerId, int level) {

    }

    @Override
    public void onRankRefresh() {

    }

    /**
     * A winRoomId of 0 switches to pkState 3 and shows the start toast. Any other value is ignored
     * here.
     */
    @Override
    public void onRankChanged(int winRoomId) {
        if (winRoomId == 0) {
            pkState = 3;
            CommonUtil.showToast(R.string.kk_pk_match_success_begin_grab_landlord);
        }
    }

    @Override
    public void onGiftNamed(long ownerId, String lastRichInfo, String richOne) {

    }

    @Override
    public void onGiftTotalUpdated(long ownerId, long bounty) {

    }

    /**
     * Entry for the landlord-and-farmers PK info. Its flag picks pkType, and each branch moves
     * updateTime into likes (countdown seconds) or viewers (punishment seconds). refreshPkState
     * later reads those two fields.
     */
    @Override
    public void onRankListUpdated(RoomInfo info) {
        Logger.info(TAG, "onThreeLandLordPKInfo pkInfo = " + info);
        if (info == null) {
            return;
        }
        this.pkInfo = info;
        // This path always sets pkState 3 and tells the seat manager before the players are
        // assigned.
        pkState = 3;
        if (seatManager != null) {
            seatManager.setPkTemplate(pkState);
        }
        // Wider minimum bars for this mode. The value persists in the static field until a reset
        // path writes 50 again.
        pkWidthBase = 63;

        pkId = info.ownerId;
        pkType = -1;
        // Example: flag 2 with updateTime 60 gives pkType 2, likes 60, viewers 0 and happy mode,
        // so refreshPkState runs a 60-second countdown. Flag 3 with updateTime 30 gives a
        // 30-second punishment timer.
        if (info.flag == 2) {
            pkType = 2;
            info.likes = info.updateTime;
            info.viewers = 0L;
            happyMode = true;
        } else if (info.flag == 3) {
            pkType = 3;
            info.likes = 0L;
            info.viewers = info.updateTime;
            happyMode = false;
        } else if (info.flag == 1) { //抢地主
            pkType = 1;
            info.likes = 0L;
            info.viewers = 0L;
            happyMode = false;
        } else {
            happyMode = false;
        }
        // pkType 1 only updates the grab display and calls the two hooks, which are empty here. No
        // refresh, timer or player assignment happens on this path.
        if (pkType == 1) {
            showGrabLandlordInfo();
            onGrabStart();
            onPkPhaseStart();
        } else {
            hideGrabLandlordView();
            // A new round starts from 0, and refreshPkState increments it before showing the
            // start.
            pkRoundCounter.set(0);

            // With no end time, the punishment fallback defaults to 5 seconds.
            if (pkInfo.endTime <= 0L) {
                pkInfo.endTime = 5L;
            }
            // Without roomInfo, the refresh is parked for onRoomInfo, because side selection
            // depends on the current user's id.
            if (roomInfo == null) {
                pkInfoRefresh = () -> refreshPkState();
            } else {
                refreshPkState();
            }
        }
    }

    /**
     * Shows updateTime as seconds (15 becomes "15s") and createTime as a compact count, on the
     * main thread.
     */
    private void showGrabLandlordInfo() {
        if (pkInfo != null) {
            runOnMainThread(() -> {
                grabLandlordTime.setText(pkInfo.updateTime + "s");
                grabLandlordNum.setText(CommonUtil.formatCountCompact(pkInfo.createTime));
            });
        }
    }

    private void onGrabStart() {
    }

    /**
     * Hides the grab panel. Called when a non-grab PK starts and when the layout is hidden.
     */
    protected void hideGrabLandlordView() {
        runOnMainThread(() -> {
            if (grabLandLordRoot != null) {
                grabLandLordRoot.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Accepts only larger counts, so an out-of-order push cannot lower the number. For example,
     * 120 then 118 keeps 120.
     */
    private void updateGrabNum(long createTime) {
        if (pkInfo != null && createTime > pkInfo.createTime) {
            pkInfo.createTime = createTime;
            runOnMainThread(() -> grabLandlordNum.setText(CommonUtil.formatCountCompact(createTime)));
        }
    }

    /**
     * Protected hook with an empty body here. The grab path calls it after the grab display is set
     * up.
     */
    protected void onPkPhaseStart() {

    }

    /**
     * Routes a grab count update to updateGrabNum only when it belongs to the PK in pkInfo.
     * continueTime carries the new count.
     */
    @Override
    public void onRankScoreUpdated(long pkId, long userId, long continueTime) {
        if (pkInfo != null && pkInfo.ownerId == pkId) {
            updateGrabNum(continueTime);
        }
    }

    @Override
    public void onRankTopChanged(long pkId) {

    }

    /**
     * Binds the PK views from the room root and wires their click listeners. Most taps resolve the
     * target user from pkState: in state 3 the left tile means the landlord, the right tile
     * firstFarmer and the bottom-right tile secondFarmer. In other states they mean leftPlayer and
     * rightPlayer. It also inflates the intro layout and resets the win icons.
     */
    protected void bindViews(final View host) {
        pkRootParent = (RelativeLayout) host.findViewById(R.id.pk_root_parent);
        pkRoot = (RelativeLayout) host.findViewById(R.id.pk_root);
        pkRankScoreLayout = (RelativeLayout) host.findViewById(R.id.pk_rank_score_rl);
        leftPkRankDanImg = (ImageView) host.findViewById(R.id.left_pk_rank_dan_img);
        rightPkRankDanImg = (ImageView) host.findViewById(R.id.right_pk_rank_dan_img);

        pkLine = (RelativeLayout) host.findViewById(R.id.pk_line);
        centerWindowImg = (ImageView) host.findViewById(R.id.center_window_img);
        pkCenterIconBg = (ImageView) host.findViewById(R.id.center_pk_icon_bg);

        pkTopLayout = (RelativeLayout) host.findViewById(R.id.top_rl);
        pkTopAudioLayout = (RelativeLayout) host.findViewById(R.id.audio_pk_rl);
        pkTopLeftLayout = (RelativeLayout) host.findViewById(R.id.top_left_rl);
        pkTopLeftName = (TextView) host.findViewById(R.id.top_left_name);
        pkTopLeftAttention = (TextView) host.findViewById(R.id.top_left_attention);

        pkTopCenterLayout = (RelativeLayout) host.findViewById(R.id.top_center_rl);
        pkTopCenterName = (TextView) host.findViewById(R.id.top_center_name);
        pkTopCenterAttention = (TextView) host.findViewById(R.id.top_center_attention);

        pkTopBlankView = host.findViewById(R.id.blank_view);

        pkTopRightLayout = (RelativeLayout) host.findViewById(R.id.top_right_rl);
        pkTopRightName = (TextView) host.findViewById(R.id.top_right_name);
        pkTopRightAttention = (TextView) host.findViewById(R.id.top_right_attention);

        pkLeftTopLayout = (RelativeLayout) host.findViewById(R.id.bottom_right_rl);
        pkLeftTopName = (TextView) host.findViewById(R.id.bottom_right_name);
        pkLeftTopAttention = (TextView) host.findViewById(R.id.bottom_right_attention);

        pkCountDownRoot = (RelativeLayout) host.findViewById(R.id.pk_count_down_root);
        pkTopLeftLogoLayout = (RelativeLayout) host.findViewById(R.id.pk_left_gift_icon);
        pkTopLeftLogoImg = (ImageView) host.findViewById(R.id.pk_left_gift_img);
        pkTopRightLogoLayout = (RelativeLayout) host.findViewById(R.id.pk_right_gift_icon);
        pkTopRightLogoImg = (ImageView) host.findViewById(R.id.pk_right_gift_img);

        pkLeftLayout = (RelativeLayout) host.findViewById(R.id.pk_left_line);
        progressLine = (RelativeLayout) host.findViewById(R.id.progress_line);
        pkLeftName = (TextView) host.findViewById(R.id.pk_left_name);
        pkLeftNum = (TextView) host.findViewById(R.id.pk_left_num);

        pkRightLayout = (RelativeLayout) host.findViewById(R.id.pk_right_line);
        pkRightName = (TextView) host.findViewById(R.id.pk_right_name);
        pkRightNum = (TextView) host.findViewById(R.id.pk_right_num);
        pkRightQuestion = (ImageView) host.findViewById(R.id.pk_right_question);
        // Creates the farmer info popup on first tap and refills it with both farmers on every
        // tap. The popup is shown anchored to the progress line and the tap is reported.
        pkRightQuestion.setOnClickListener(view -> {
            if (farmerInfoPopup == null) {
                farmerInfoPopup = new FarmerInfoPopLayout(context);
            }
            farmerInfoPopup.setFarmerInfo(firstFarmer, secondFarmer);
            pop.attachHost(farmerInfoPopup);
            pop.showAnchored(progressLine, 0,
                    AppEnvironment.screenMinSide - farmerInfoPopup.getTitleColor() / 2 - CommonUtil.dpToPx(10.0F), CommonUtil.dpToPx(5.0F));
            RemarkReporter.insertNormalPageLogged("300", "30043");
        });
        pkCenterLine = (TextView) host.findViewById(R.id.pk_center_line);
        pkTime = (TextView) host.findViewById(R.id.pk_time);
        leftPunishment = (TextView) host.findViewById(R.id.left_punishment);
        rightPunishment = (TextView) host.findViewById(R.id.right_punishment);

        pkResultRoot = (RelativeLayout) host.findViewById(R.id.pk_result_root);
        pkResultAnimRoot = host.findViewById(R.id.pk_result_anim_root);
        pkThreeResultAnimRoot = host.findViewById(R.id.pk_three_result_anim_root);
        leftResultMask = (RelativeLayout) host.findViewById(R.id.left_result_mask);
        leftResultWin = (RelativeLayout) host.findViewById(R.id.left_result_win);
        rightResultMask = (RelativeLayout) host.findViewById(R.id.right_result_mask);
        rightResultWin = (RelativeLayout) host.findViewById(R.id.right_result_win);
        pkThreeLeftResultWin = (ImageView) host.findViewById(R.id.pk_three_left_result_win);
        pkThreeRightResultWin = (ImageView) host.findViewById(R.id.pk_three_right_result_win);
        resultADraw = (ImageView) host.findViewById(R.id.result_a_draw);
        resultDrawSvga = (SVGAImageView) host.findViewById(R.id.result_draw_svgaimg);
        // Keeps the last frame after the animation stops, so the shrink run from onFinished works
        // on a visible image.
        resultDrawSvga.setClearsAfterStop(false);
        drawResultParams = (RelativeLayout.LayoutParams) resultDrawSvga.getLayoutParams();
        // When the draw animation ends, hides the countdown and shrinks the draw view. Over 500ms
        // its scale goes from 1 to 0.6 and its bottom margin from resultBottomMargin down by 40dp;
        // at value 1000 that is 70dp minus 40dp, 30dp.
        resultDrawSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                pkCountDownRoot.setVisibility(View.GONE);
                runScaleAnimator(animation -> {
                    int value = (Integer) animation.getAnimatedValue();
                    resultDrawSvga.setScaleX(1.0F - value * 0.4F / 1000.0F);
                    resultDrawSvga.setScaleY(1.0F - value * 0.4F / 1000.0F);
                    drawResultParams.bottomMargin = resultBottomMargin - (int) (value * CommonUtil.dpToPx(40.0F) / 1000.0F);
                    resultDrawSvga.setLayoutParams(drawResultParams);
                });
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
        leftWinImg = host.findViewById(R.id.left_win_img);
        rightWinImg = host.findViewById(R.id.right_win_img);
        leftResultWinBg = (ImageView) host.findViewById(R.id.left_result_win_bg);
        leftResultWinImg = (ImageView) host.findViewById(R.id.left_result_win_img);
        leftResultWinSvga = (SVGAImageView) host.findViewById(R.id.left_result_win_svgaimg);
        leftResultWinSvga.setClearsAfterStop(false);
        rightResultWinBg = (ImageView) host.findViewById(R.id.right_result_win_bg);
        rightResultWinImg = (ImageView) host.findViewById(R.id.right_result_win_img);
        resultParams = (RelativeLayout.LayoutParams) leftResultWinSvga.getLayoutParams();
        // Same shrink for the left win animation, but the margin drops by 50dp (70dp to 20dp). It
        // also hides the result root.
        leftResultWinSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                pkCountDownRoot.setVisibility(View.GONE);
                pkResultAnimRoot.setVisibility(View.GONE);
                runScaleAnimator(animation -> {
                    int value = (Integer) animation.getAnimatedValue();
                    leftResultWinSvga.setScaleX(1.0F - value * 0.4F / 1000.0F);
                    leftResultWinSvga.setScaleY(1.0F - value * 0.4F / 1000.0F);
                    resultParams.bottomMargin = resultBottomMargin - (int) (value * CommonUtil.dpToPx(50.0F) / 1000.0F);
                    leftResultWinSvga.setLayoutParams(resultParams);
                });
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });

        rightResultWinSvga = (SVGAImageView) host.findViewById(R.id.right_result_win_svgaimg);
        rightResultWinSvga.setClearsAfterStop(false);
        rightResultWinParams = (RelativeLayout.LayoutParams) rightResultWinSvga.getLayoutParams();
        // Mirror of the left callback for the right win animation.
        rightResultWinSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                pkCountDownRoot.setVisibility(View.GONE);
                pkResultAnimRoot.setVisibility(View.GONE);
                runScaleAnimator(animation -> {
                    int value = (Integer) animation.getAnimatedValue();
                    rightResultWinSvga.setScaleX(1.0F - value * 0.4F / 1000.0F);
                    rightResultWinSvga.setScaleY(1.0F - value * 0.4F / 1000.0F);
                    rightResultWinParams.bottomMargin = resultBottomMargin - (int) (value * CommonUtil.dpToPx(50.0F) / 1000.0F);
                    rightResultWinSvga.setLayoutParams(rightResultWinParams);
                });
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
        starAnimation = (PkStarUpAnimation) host.findViewById(R.id.pk_star_animation_view);
        // Tapping a rank badge asks the host to enter the room of that side's player.
        leftPkRankDanImg.setOnClickListener(v -> {
            if (leftPlayer != null && callbacks != null) {
                callbacks.onEnterRoom(leftPlayer.userId);
            }
        });
        rightPkRankDanImg.setOnClickListener(v -> {
            if (rightPlayer != null && callbacks != null) {
                callbacks.onEnterRoom(rightPlayer.userId);
            }
        });

        // The top tiles map to different people by mode: in pkState 3 the left one is the
        // landlord, elsewhere leftPlayer. The name opens user info through onUserClick, and the
        // attention label goes to onRefreshUser.
        pkTopLeftName.setOnClickListener(v -> {
            if (pkState == 3) {
                if (landlord != null && callbacks != null) {
                    callbacks.onUserClick(landlord.userId);
                }
            } else if (leftPlayer != null && callbacks != null) {
                callbacks.onUserClick(leftPlayer.userId);
            }
        });
        pkTopCenterName.setOnClickListener(v -> {
            if (thirdPlayer != null && callbacks != null) {
                callbacks.onUserClick(thirdPlayer.userId);
            }
        });
        pkTopRightName.setOnClickListener(v -> {
            if (pkState == 3) {
                if (firstFarmer != null && callbacks != null) {
                    callbacks.onUserClick(firstFarmer.userId);
                }
            } else if (rightPlayer != null && callbacks != null) {
                callbacks.onUserClick(rightPlayer.userId);
            }
        });
        pkTopLeftAttention.setOnClickListener(v -> {
            if (pkState == 3) {
                if (landlord != null && callbacks != null) {
                    callbacks.onRefreshUser(landlord.userId);
                }
            } else if (leftPlayer != null && callbacks != null) {
                callbacks.onRefreshUser(leftPlayer.userId);
            }
        });
        pkTopCenterAttention.setOnClickListener(v -> {
            if (thirdPlayer != null && callbacks != null) {
                callbacks.onRefreshUser(thirdPlayer.userId);
            }
        });
        pkTopRightAttention.setOnClickListener(v -> {
            if (pkState == 3) {
                if (firstFarmer != null && callbacks != null) {
                    callbacks.onRefreshUser(firstFarmer.userId);
                }
            } else if (rightPlayer != null && callbacks != null) {
                callbacks.onRefreshUser(rightPlayer.userId);
            }
        });

        pkLeftTopName.setOnClickListener(v -> {
            if (secondFarmer != null && callbacks != null) {
                callbacks.onUserClick(secondFarmer.userId);
            }
        });
        pkLeftTopAttention.setOnClickListener(v -> {
            if (secondFarmer != null && callbacks != null) {
                callbacks.onRefreshUser(secondFarmer.userId);
            }
        });

        // Opens the contribution ranking, except in pkState 3. The popup is created once, with the
        // portrait URL prefix taken from pkInfo.title at that moment, and the players are
        // refreshed on every open. The player is hidden while the popup shows and restored by its
        // dismiss listener.
        progressLine.setOnClickListener(v -> {
            if (pkState != 3) {  //PK 惩罚中不显示
                if (pkRankPopup == null) {
                    pkRankPopup = new PkRankPopWindow(context, roomId, callbacks);
                    if (pkInfo != null) {
                        pkRankPopup.setPortraitPrefix(pkInfo.title);
                    }
                }
                pkRankPopup.setLeftPlayer(leftPlayer);
                pkRankPopup.setRightPlayer(rightPlayer);
                pkRankPopup.initView();
                pkRankPopup.updateRank();
                pkRankPopup.setAnimationStyle(R.style.AnimationRightFade);
                pkRankPopup.show(rootView);

                pkRankPopup.setOnDismissListener(() -> {
                    if (callbacks != null) {
                        callbacks.showPlayer();
                    }
                });

                if (callbacks != null) {
                    callbacks.hidePlayer();
                    RemarkReporter.insertRoomPage("300", "30031", roomId, null);
                }
            }
        });

        // 点击送礼
        pkTopLeftLogoLayout.setOnClickListener(v -> {
            if (callbacks != null && callbacks.checkLogin()) {
                return;
            }
            if (leftGift != null && leftGift.getId() > 0 && leftPlayer != null && leftPlayer.userId > 0L) {
                if (CommonSetting.getInstance().isKeyRoomPkPayRemind()) {
                    confirmGiftPay(leftGift, leftPlayer);
                } else {
                    sendGift(leftGift, leftPlayer);
                }
            }
        });

        // 点击送礼
        pkTopRightLogoLayout.setOnClickListener(v -> {
            if (callbacks != null && callbacks.checkLogin()) {
                return;
            }
            if (rightGift != null && rightGift.getId() > 0 && rightPlayer != null && rightPlayer.userId > 0L) {
                if (CommonSetting.getInstance().isKeyRoomPkPayRemind()) {
                    confirmGiftPay(rightGift, rightPlayer);
                } else {
                    sendGift(rightGift, rightPlayer);
                }
            }
        });

        // Keeps the bars' own LayoutParams objects. updateScoreBars changes their widths in place
        // and sets them back.
        pkLeftLineParams = (RelativeLayout.LayoutParams) pkLeftLayout.getLayoutParams();
        pkRightLineParams = (RelativeLayout.LayoutParams) pkRightLayout.getLayoutParams();

        // The grab panel starts hidden.
        grabLandLordRoot = (RelativeLayout) host.findViewById(R.id.grab_landlord_root_view);
        grabLandlordNum = (TextView) host.findViewById(R.id.grab_landlord_num);
        grabLandlordTime = (TextView) host.findViewById(R.id.grab_landlord_time);
        grabLandLordRoot.setVisibility(View.GONE);

        pkTopLeftQuickSendIcon = (ImageView) host.findViewById(R.id.top_left_quick_gift);
        pkAudioLeftQuickSendIcon = (ImageView) host.findViewById(R.id.audio_pk_left_quick_send);
        pkTopRightQuickSendIcon = (ImageView) host.findViewById(R.id.top_right_quick_gift);
        pkAudioRightQuickSendIcon = (ImageView) host.findViewById(R.id.audio_pk_right_quick_send);
        pkLeftTopQuickSendIcon = (ImageView) host.findViewById(R.id.bottom_right_quick_gift);
        //左侧
        View.OnClickListener leftQuickGiftListener = v -> {
            if (callbacks != null) {
                if (pkState == 3) {
                    if (landlord != null) {
                        callbacks.onArtistInfo(pkInfo, landlord);
                    }
                } else if (leftPlayer != null) {
                    callbacks.onArtistInfo(pkInfo, leftPlayer);
                }
            }
        };
        // 右侧
        View.OnClickListener rightQuickGiftListener = v -> {
            if (callbacks != null) {
                if (pkState == 3) {
                    if (firstFarmer != null) {
                        callbacks.onArtistInfo(pkInfo, firstFarmer);
                    }
                } else if (rightPlayer != null) {
                    callbacks.onArtistInfo(pkInfo, rightPlayer);
                }
            }
        };

        pkTopLeftQuickSendIcon.setOnClickListener(leftQuickGiftListener);
        pkAudioLeftQuickSendIcon.setOnClickListener(leftQuickGiftListener);
        pkTopRightQuickSendIcon.setOnClickListener(rightQuickGiftListener);
        pkAudioRightQuickSendIcon.setOnClickListener(rightQuickGiftListener);
        // The bottom-right icon acts only in pkState 3, for secondFarmer.
        pkLeftTopQuickSendIcon.setOnClickListener(v -> {
            if (callbacks != null && pkState == 3 && secondFarmer != null) {
                callbacks.onArtistInfo(pkInfo, secondFarmer);
            }
        });
        pkRoundCounter.set(0);

        // Inflates the intro stub now, so centerIcon and the intro views exist before any start
        // call.
        if (happyPkLayout == null) {
            initHappyPkLayout();
        }

        resetWinIcons();
    }

    public Badge getLeftPlayer() {
        return leftPlayer;
    }

    public Badge getThirdPlayer() {
        return thirdPlayer;
    }

    public Badge getLandlord() {
        return landlord;
    }

    public Badge getFirstFarmer() {
        return firstFarmer;
    }

    public Badge getSecondFarmer() {
        return secondFarmer;
    }

    /**
     * Reads the config file from the download page directory. The first number sets how many
     * frames (1.png to N.png) the centre icon has. With two parts, every frame uses the second
     * number as its duration. With more parts, each frame takes its own duration, and the last
     * value repeats once the list runs out. A number that fails to parse stops the loop, and the
     * catch leaves the frame data partly filled.
     */
    private void loadPkConfig() {
        configParts = CommonUtil.readFileText(ResourceDownloadManager.getInstance().getPageDir() + "config").trim().split(",");
        if (configParts != null && configParts.length > 0) {
            try {
                configCount = Integer.valueOf(configParts[0]);
                if (configCount > 0) {
                    framePaths = new String[configCount];
                }
                // Example: "12,80" gives framePaths 1.png to 12.png and frameDuration 80.
                if (configParts.length == 2) {
                    frameDuration = Integer.valueOf(configParts[1]);
                    if (configCount > 0) {
                        for (int i = 0; i < configCount; i++) {
                            framePaths[i] = ResourceDownloadManager.getInstance().getPageDir() + String.valueOf(i + 1) + ".png";
                        }
                    }
                } else if (configParts.length > 2 && configCount > 0) {
                    frameDurations = new int[configCount];
                    for (int i = 0; i < configCount; i++) {
                        framePaths[i] = ResourceDownloadManager.getInstance().getPageDir() + String.valueOf(i + 1) + ".png";
                        if (i + 1 < configParts.length) {
                            frameDurations[i] = Integer.valueOf(configParts[i + 1]);
                        } else {
                            frameDurations[i] = Integer.valueOf(configParts[configParts.length - 1]);
                        }
                    }
                }
            } catch (Exception e) {
                // a malformed config leaves the frame animation unset
            }
        }
    }

    /**
     * Restores scale 1 and the resting bottom margin on all three result views, undoing the shrink
     * their onFinished callbacks run.
     */
    private void resetResultSvgas() {
        if (leftResultWinSvga != null) {
            leftResultWinSvga.setScaleX(1.0F);
            leftResultWinSvga.setScaleY(1.0F);
            if (resultParams != null) {
                resultParams.bottomMargin = resultBottomMargin;
            }
            leftResultWinSvga.setLayoutParams(resultParams);
        }
        if (rightResultWinSvga != null) {
            rightResultWinSvga.setScaleX(1.0F);
            rightResultWinSvga.setScaleY(1.0F);
            if (rightResultWinParams != null) {
                rightResultWinParams.bottomMargin = resultBottomMargin;
            }
            rightResultWinSvga.setLayoutParams(rightResultWinParams);
        }
        if (resultDrawSvga != null) {
            resultDrawSvga.setScaleX(1.0F);
            resultDrawSvga.setScaleY(1.0F);
            if (drawResultParams != null) {
                drawResultParams.bottomMargin = resultBottomMargin;
            }
            resultDrawSvga.setLayoutParams(drawResultParams);
        }
    }

    /**
     * 复用动画器，减少每次创建的开销。
     */
    private void runScaleAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        // The first call builds a 0 to 1000 animator over 500ms with linear timing. The update
        // listener is swapped on each call, so only the latest caller's views move.
        if (sharedAnimator == null) {
            sharedAnimator = ValueAnimator.ofInt(0, 1000);
            sharedAnimator.setDuration(500L);
            sharedAnimator.setInterpolator(new LinearInterpolator());
        }
        if (sharedAnimator.isRunning()) {
            sharedAnimator.cancel();
        }
        sharedAnimator.removeAllUpdateListeners();
        sharedAnimator.addUpdateListener(listener);
        sharedAnimator.start();
    }

    public boolean isStateOne() {
        return this.pkState == 1;
    }

    public boolean isStateTwo() {
        return this.pkState == 2;
    }

    public boolean isStateThree() {
        return this.pkState == 3;
    }

    public boolean isStateFour() {
        return this.pkState == 4;
    }

    /**
     * Sets pkState without the callbacks, timers or layout changes that stopPk and refreshPkState
     * apply.
     */
    public void setPkState(int state) {
        this.pkState = state;
    }

    public int getPkState() {
        return this.pkState;
    }

    /**
     * True when the current user is the centre player. Labels then switch to red and blue sides,
     * and the centre tile stays hidden.
     */
    public boolean isRedSide() {
        return isCurrentUser(thirdPlayer);
    }

    /**
     * Shows the config's final frame as a still image. Start screens that skip the intro use it to
     * match the end of the frame animation.
     */
    private void showLastCenterFrame() {
        if (centerIcon != null && framePaths != null && framePaths.length > 0) {
            String path = framePaths[framePaths.length - 1];
            if (!TextUtils.isEmpty(path)) {
                centerIcon.setImageURI(Uri.parse(path));
            }
        }
    }

    /**
     * Shows the PK area and the centre icon state for a round. The work is posted, and it checks
     * pkRoundCounter when it runs, so a round that ended in between is not shown. When the video
     * view is not 4:3, the same steps are stored in pendingStartAction and run later from
     * onSurfaceViewChanged.
     */
    protected void showPkStart(boolean showPlayers) {
        // Paused layouts skip the start. onLayoutShown calls this again when the layout comes
        // back.
        if (paused) {
            return;
        }
        runOnMainThread(() -> {
            if (pkRoundCounter.get() <= 0) {
                return;
            }
            if (isPortraitLayout()) {
                pkRoot.setVisibility(View.VISIBLE);
                // In happy mode, showPlayers runs the full intro. Otherwise the icon is placed
                // straight at the spot the intro's shrink would end on: the raised spot with its
                // background in pkState 2, the lower spot otherwise. Outside happy mode, only
                // pkState 2 shows the centre icon.
                if (happyMode) {
                    if (showPlayers) {
                        showPkStartPlayers(true);
                    } else {
                        if (pkState == 2) {
                            pkCenterIconBg.setVisibility(View.VISIBLE);
                            shrinkCenterIcon();
                        } else {
                            shrinkCenterIconLower();
                        }
                        happyPkStartAnimRoot.setVisibility(View.VISIBLE);
                        showLastCenterFrame();
                        centerIcon.setVisibility(View.VISIBLE);
                    }
                } else if (pkState == 2) {
                    pkCenterIconBg.setVisibility(View.VISIBLE);
                    shrinkCenterIcon();
                    happyPkStartAnimRoot.setVisibility(View.VISIBLE);
                    showLastCenterFrame();
                    centerIcon.setVisibility(View.VISIBLE);
                }
                // Only pkState 2 has a centre seat window; it is hidden otherwise.
                if (pkState == 2) {
                    layoutCenterWindow();
                } else {
                    centerWindowImg.setVisibility(View.GONE);
                }
                if (callbacks != null) {
                    callbacks.onPkViewShown();
                }
            } else {
                // wait until the video view has the 4:3 layout
                pendingStartAction = () -> {
                    pkRoot.setVisibility(View.VISIBLE);
                    if (happyMode) {
                        if (showPlayers) {
                            showPkStartPlayers(true);
                        } else {
                            if (pkState == 2) {
                                pkCenterIconBg.setVisibility(View.VISIBLE);
                                shrinkCenterIcon();
                            } else {
                                shrinkCenterIconLower();
                            }
                            happyPkStartAnimRoot.setVisibility(View.VISIBLE);
                            showLastCenterFrame();
                            centerIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (pkState == 2) {
                        pkCenterIconBg.setVisibility(View.VISIBLE);
                        shrinkCenterIcon();
                        happyPkStartAnimRoot.setVisibility(View.VISIBLE);
                        showLastCenterFrame();
                        centerIcon.setVisibility(View.VISIBLE);
                    }
                    if (pkState == 2) {
                        layoutCenterWindow();
                    } else {
                        centerWindowImg.setVisibility(View.GONE);
                    }
                    if (callbacks != null) {
                        callbacks.onPkViewShown();
                    }
                };
            }
        });
    }

    private void hideAllPkViews() {
        resetResultSvgas();
        resetWinIcons();
        pkResultRoot.setVisibility(View.GONE);
        pkResultAnimRoot.setVisibility(View.GONE);
        pkThreeResultAnimRoot.setVisibility(View.GONE);
        pkCountDownRoot.setVisibility(View.GONE);
        leftPunishment.setVisibility(View.GONE);
        rightPunishment.setVisibility(View.GONE);
    }

    /**
     * Hides the PK area on the main thread. With keepPunishment false, the result views are reset
     * and the shared shrink animator is dropped. With true, they are left as they are, which
     * onLayoutHidden uses. Any pending start is dropped in both cases, the intros are stopped, the
     * host is told the view is hidden, and RoomControl input is turned off.
     */
    protected void hidePkLayout(boolean keepPunishment) {
        runOnMainThread(() -> {
            pendingStartAction = null;
            if (!keepPunishment) {
                resetResultSvgas();
                if (sharedAnimator != null) {
                    sharedAnimator.cancel();
                    sharedAnimator = null;
                }
            }

            if (pkRoot != null) {
                pkRoot.setVisibility(View.GONE);
            }

            // dismiss the farmer info popup if active
            if (pop.getHost() instanceof FarmerInfoPopLayout && pop.isShowing()) {
                pop.dismissPopup();
            }

            // Cancels the intro translations and stops the centre frame animation.
            showPkStartPlayers(false);
            if (callbacks != null) {
                callbacks.onPkViewHidden();
            }
            if (observer != null && observer instanceof RoomControl) {
                ((RoomControl) observer).setEnabled(false);
            }
        });
    }

    /**
     * Hides the pkState 2 centre elements: icon background, icon, intro root and seat window.
     */
    public void hideCenterViews() {
        pkCenterIconBg.setVisibility(View.GONE);
        centerIcon.setVisibility(View.GONE);
        happyPkStartAnimRoot.setVisibility(View.GONE);
        centerWindowImg.setVisibility(View.GONE);
    }

    /**
     * Ends the PK from outside. The end callback matching the state fires first, with the state
     * reset to 0. Then, on the main thread, the layout is hidden and every timer, handler message,
     * popup and parked refresh is cleared. pkInfo is nulled last, after the callbacks have
     * received it.
     */
    public void stopPk() {
        if (callbacks != null) {
            if (pkState == 1) {
                pkState = 0;
                callbacks.onPkEnd(pkInfo);
            } else if (pkState == 2) {
                pkState = 0;
                callbacks.onMultiPkEnd(pkInfo);
                hideCenterViews();
            } else if (pkState == 3) {
                pkState = 0;
                callbacks.onTeamPkEnd(pkInfo);
            }
        }
        // Reset even when callbacks are null, so later handlers see no PK.
        pkState = 0;
        runOnMainThread(() -> {
            pkRoundCounter.set(0);
            hidePkLayout(false);
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            pkInfo = null;
            if (countdownAnimator != null) {
                countdownAnimator.release();
                countdownAnimator = null;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (pkRankPopup != null) {
                dismissPkPopup();
                pkRankPopup = null;
            }
            if (pkInfoRefresh != null) {
                pkInfoRefresh = null;
            }
        });
    }

    /**
     * Intro for a single match: the current room user on the left and a hidden opponent with a "?"
     * streak on the right. The left animation's listener hides the intro root when it ends. The
     * centre icon then plays its frames from the reset position.
     */
    public void showSingleStart(int winNum) {
        if (this.happyPkLayout == null) {
            initHappyPkLayout();
        }
        happyPkStartLeftUser.setBackgroundResource(R.drawable.room_single_pk_start_left_user_bg);
        happyPkStartRightUser.setBackgroundResource(R.drawable.room_single_pk_start_right_user_bg);
        leftPath.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
        rightPath.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
        //(1) self
        if (roomInfo != null) {
            leftHead.setImageResource(R.drawable.kk_head_avatar_nosex_w);
            if (!TextUtils.isEmpty(roomInfo.getPortrait())) {
                Glide.with(context.getApplicationContext())
                        .load(roomInfo.getPortrait()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex_w)
                        .into(leftHead);
            }
            if (!TextUtils.isEmpty(roomInfo.getNickName())) {
                leftName.setText(roomInfo.getNickName());
            }
            // The streak label is shown only for positive counts and is capped at 999 (1200 shows
            // as 999).
            if (winNum > 0) {
                leftWinNum.setVisibility(View.VISIBLE);
            } else {
                leftWinNum.setVisibility(View.GONE);
            }
            leftWinNum.setText(context.getString(R.string.kk_pk_streak_win, String.valueOf(winNum > 999 ? 999 : winNum)));
        }
        //(2) stealth
        rightHead.setImageResource(R.drawable.kk_single_pk_stealth_head);
        rightName.setText(context.getString(R.string.kk_secret_side));
        rightWinNum.setVisibility(View.VISIBLE);
        rightWinNum.setText(context.getString(R.string.kk_pk_streak_win, "?"));
        happyPkStartAnimRoot.setVisibility(View.VISIBLE);
        updateThreePlayerParams();

        // The hide-on-end listener is installed only here. showPkStartPlayers removes it, so its
        // intro stays up until hidden elsewhere.
        leftStartAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (happyPkStartAnimRoot != null) {
                    happyPkStartAnimRoot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        happyPkStartLeftUser.startAnimation(leftStartAnim);
        happyPkStartRightUser.startAnimation(rightStartAnim);
        resetCenterIcon();
        centerIcon.setVisibility(View.VISIBLE);
        if (centerIconAnimator != null) {
            centerIconAnimator.start();
        }
    }

    /**
     * Fills the intro heads, names, streak labels and side tips from the current players, and
     * shows or hides the intro. Portraits are loaded from pkInfo.title followed by each player's
     * portrait path. Showing restarts the translations (the three-player set in pkState 3) and the
     * centre frames. Hiding cancels all four translation sets and stops the frames.
     */
    public void showPkStartPlayers(boolean isShow) {
        if (this.happyPkLayout == null) {
            initHappyPkLayout();
        }

        happyPkStartLeftUser.setBackgroundResource(R.drawable.room_happy_pk_start_left_user_bg);
        happyPkStartRightUser.setBackgroundResource(R.drawable.room_happy_pk_start_right_user_bg);
        // Removes the hide-on-end listener that showSingleStart may have set.
        leftStartAnim.setAnimationListener(null);
        if (isRedSide()) {
            leftPath.setText(context.getString(R.string.kk_pk_red_side));
            rightPath.setText(context.getString(R.string.kk_pk_blue_side));
        }
        if (leftPlayer != null && pkInfo != null) {
            leftHead.setImageResource(R.drawable.kk_head_avatar_nosex_w);
            if (!TextUtils.isEmpty(leftPlayer.portrait)) {
                Glide.with(context.getApplicationContext()).load(pkInfo.title + leftPlayer.portrait).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex_w)
                        .into(leftHead);
            }
            if (!TextUtils.isEmpty(leftPlayer.nickname)) {
                leftName.setText(leftPlayer.nickname);
            }
            // only show streak win for happy pk players
            if (pkInfo != null && pkInfo.type == 2 && leftPlayer.streakWin > 0) {
                leftWinNum.setVisibility(View.VISIBLE);
                leftWinNum.setText(context.getString(R.string.kk_pk_streak_win, String.valueOf(leftPlayer.streakWin > 999 ? 999 : leftPlayer.streakWin)));
            } else {
                leftWinNum.setVisibility(View.GONE);
            }
            // Outside red and blue mode, each side is tipped by whether it is the current user.
            if (!isRedSide()) {
                if (isCurrentUser(leftPlayer)) {
                    leftPath.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                } else {
                    leftPath.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                }
            }
        }
        if (rightPlayer != null && pkInfo != null) {
            rightHead.setImageResource(R.drawable.kk_head_avatar_nosex_w);
            if (!TextUtils.isEmpty(rightPlayer.portrait)) {
                Glide.with(context.getApplicationContext()).load(pkInfo.title + rightPlayer.portrait).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex_w)
                        .into(rightHead);
            }
            if (!TextUtils.isEmpty(rightPlayer.nickname)) {
                rightName.setText(rightPlayer.nickname);
            }
            // streak win
            if (pkInfo != null && pkInfo.type == 2 && rightPlayer.streakWin > 0) {
                rightWinNum.setVisibility(View.VISIBLE);
                rightWinNum.setText(context.getString(R.string.kk_pk_streak_win, String.valueOf(rightPlayer.streakWin > 999 ? 999 : rightPlayer.streakWin)));
            } else {
                rightWinNum.setVisibility(View.GONE);
            }
            if (!isRedSide()) {
                if (isCurrentUser(rightPlayer)) {
                    rightPath.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                } else {
                    rightPath.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                }
            }
        }
        happyPkStartAnimRoot.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            updateThreePlayerParams();
            if (pkState == 3) {
                threePkStartLeftUser.startAnimation(threeLeftStartAnim);
                threePkStartRightUser.startAnimation(threeRightStartAnim);
            } else {
                happyPkStartLeftUser.startAnimation(leftStartAnim);
                happyPkStartRightUser.startAnimation(rightStartAnim);
            }
            resetCenterIcon();
            centerIcon.setVisibility(View.VISIBLE);
            if (centerIconAnimator != null) {
                centerIconAnimator.start();
            }
        } else {
            leftStartAnim.cancel();
            rightStartAnim.cancel();
            threeLeftStartAnim.cancel();
            threeRightStartAnim.cancel();
            if (centerIconAnimator != null) {
                centerIconAnimator.stop();
            }
        }
    }

    /**
     * Applies the current intro top margins, which updateLayoutParams recomputes from the PK area
     * height, to the two- and three-player intro views.
     */
    private void updateThreePlayerParams() {
        if (happyPkStartLeftUser != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) happyPkStartLeftUser.getLayoutParams();
            lp.topMargin = resultAnimTopMarginHappyPk;
            happyPkStartLeftUser.setLayoutParams(lp);
        }
        if (happyPkStartRightUser != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) happyPkStartRightUser.getLayoutParams();
            lp.topMargin = resultAnimTopMarginHappyPk;
            happyPkStartRightUser.setLayoutParams(lp);
        }
        if (threePkStartLeftUser != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) threePkStartLeftUser.getLayoutParams();
            lp.topMargin = resultAnimTopMarginThreePk;
            threePkStartLeftUser.setLayoutParams(lp);
        }
        if (threePkStartRightUser != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) threePkStartRightUser.getLayoutParams();
            lp.topMargin = resultAnimTopMarginThreePk;
            threePkStartRightUser.setLayoutParams(lp);
        }
    }

    /**
     * Puts the icon back at full size on the default spot. The LayoutParams are cached on first
     * use and reused, so every position change edits the same object.
     */
    private void resetCenterIcon() {
        if (centerIconLp == null) {
            centerIconLp = (ViewGroup.MarginLayoutParams) centerIcon.getLayoutParams();
        }
        if (centerIcon != null) {
            centerIconLp.topMargin = defaultCenterIconTopMargin;
            centerIcon.setScaleX(1.0F);
            centerIcon.setScaleY(1.0F);
            centerIcon.setLayoutParams(centerIconLp);
        }
    }

    /**
     * Half size on the raised spot: modeCenterIconTopMargin minus 20.5dp. This is also where the
     * pkState 2 shrink animation ends.
     */
    private void shrinkCenterIcon() {
        if (centerIconLp == null) {
            centerIconLp = (ViewGroup.MarginLayoutParams) centerIcon.getLayoutParams();
        }
        if (centerIcon != null) {
            centerIcon.setScaleX(0.5F);
            centerIcon.setScaleY(0.5F);
            centerIconLp.topMargin = modeCenterIconTopMargin - CommonUtil.dpToPx(20.5F);
            centerIcon.setLayoutParams(centerIconLp);
        }
    }

    /**
     * Half size on the lower spot: limitCenterIconTopMargin plus 20.5dp. This is also where the
     * default shrink animation ends.
     */
    private void shrinkCenterIconLower() {
        if (centerIconLp == null) {
            centerIconLp = (ViewGroup.MarginLayoutParams) centerIcon.getLayoutParams();
        }
        if (centerIcon != null) {
            centerIcon.setScaleX(0.5F);
            centerIcon.setScaleY(0.5F);
            centerIconLp.topMargin = limitCenterIconTopMargin + CommonUtil.dpToPx(20.5F);
            centerIcon.setLayoutParams(centerIconLp);
        }
    }

    /**
     * Inflates the intro stub once and builds the four translation sets and the centre icon
     * animators. Each set slides a view in, pulls it back slightly, and slides it out after 3
     * seconds. AnimationSet(true) adds the translations together, and fillAfter keeps the final
     * offset.
     */
    protected void initHappyPkLayout() {
        if (happyPkLayout == null) {
            happyPkLayout = ((ViewStub) rootView.findViewById(R.id.happy_pk_ly)).inflate();
            happyPkStartAnimRoot = happyPkLayout.findViewById(R.id.happy_pk_start_anim_ly);
            happyPkStartLeftUser = happyPkLayout.findViewById(R.id.happy_pk_start_left_user);
            happyPkStartRightUser = happyPkLayout.findViewById(R.id.happy_pk_start_right_user);

            threePkStartLeftUser = (ImageView) happyPkLayout.findViewById(R.id.three_pk_start_left_user);
            threePkStartRightUser = (ImageView) happyPkLayout.findViewById(R.id.three_pk_start_right_user);

            centerIcon = (ImageView) happyPkLayout.findViewById(R.id.center_icon);

            leftHead = (CircleImageView) happyPkLayout.findViewById(R.id.left_head);
            rightHead = (CircleImageView) happyPkLayout.findViewById(R.id.right_head);

            leftName = (TextView) happyPkLayout.findViewById(R.id.left_name);
            leftPath = (TextView) happyPkLayout.findViewById(R.id.left_path);
            leftWinNum = (TextView) happyPkLayout.findViewById(R.id.left_win_num);
            rightName = (TextView) happyPkLayout.findViewById(R.id.right_name);
            rightPath = (TextView) happyPkLayout.findViewById(R.id.right_path);
            rightWinNum = (TextView) happyPkLayout.findViewById(R.id.right_win_num);

            // normal user for happy pk  AnimationSet
            TranslateAnimation t1 = new TranslateAnimation(0.0F, CommonUtil.dpToPx(context, 184.0F), 0.0F, 0.0F);
            t1.setDuration(250L);//设置动画持续时间
            t1.setInterpolator(new LinearInterpolator());
            TranslateAnimation t2 = new TranslateAnimation(0.0F, -CommonUtil.dpToPx(context, 46.0F), 0.0F, 0.0F);
            t2.setDuration(250L);//设置动画持续时间
            t2.setStartOffset(250L);
            t2.setInterpolator(new LinearInterpolator());
            TranslateAnimation t3 = new TranslateAnimation(0.0F, -CommonUtil.dpToPx(context, 138.0F), 0.0F, 0.0F);
            t3.setDuration(250L);//设置动画持续时间
            t3.setStartOffset(3000L);
            // Left set: +184dp in 250ms, -46dp in the next 250ms (net +138dp), then -138dp from
            // 3000ms back to 0. The right set mirrors it with the signs flipped.
            leftStartAnim = new AnimationSet(true);
            leftStartAnim.addAnimation(t1);
            leftStartAnim.addAnimation(t2);
            leftStartAnim.addAnimation(t3);
            leftStartAnim.setFillEnabled(true);
            leftStartAnim.setFillAfter(true);

            TranslateAnimation t4 = new TranslateAnimation(0.0F, -CommonUtil.dpToPx(context, 184.0F), 0.0F, 0.0F);
            t4.setDuration(250L);//设置动画持续时间
            t4.setInterpolator(new LinearInterpolator());
            TranslateAnimation t5 = new TranslateAnimation(0.0F, CommonUtil.dpToPx(context, 46.0F), 0.0F, 0.0F);
            t5.setDuration(250L);//设置动画持续时间
            t5.setStartOffset(250L);
            t5.setInterpolator(new LinearInterpolator());
            TranslateAnimation t6 = new TranslateAnimation(0.0F, CommonUtil.dpToPx(context, 138.0F), 0.0F, 0.0F);
            t6.setDuration(250L);//设置动画持续时间
            t6.setStartOffset(3000L);
            rightStartAnim = new AnimationSet(true);
            rightStartAnim.addAnimation(t4);
            rightStartAnim.addAnimation(t5);
            rightStartAnim.addAnimation(t6);
            rightStartAnim.setFillEnabled(true);
            rightStartAnim.setFillAfter(true);

            // three pk user
            TranslateAnimation t7 = new TranslateAnimation(0.0F, CommonUtil.dpToPx(context, 259.0F), 0.0F, 0.0F);
            t7.setDuration(500L);//设置动画持续时间
            t7.setInterpolator(new LinearInterpolator());
            TranslateAnimation t8 = new TranslateAnimation(0.0F, -CommonUtil.dpToPx(context, 110.0F), 0.0F, 0.0F);
            t8.setDuration(250L);//设置动画持续时间
            t8.setStartOffset(500L);
            t8.setInterpolator(new LinearInterpolator());
            TranslateAnimation t9 = new TranslateAnimation(0.0F, -CommonUtil.dpToPx(context, 149.0F), 0.0F, 0.0F);
            t9.setDuration(250L);//设置动画持续时间
            t9.setStartOffset(3000L);
            // Three-player sets: +259dp over 500ms, -110dp (net +149dp), then -149dp after 3000ms
            // back to 0.
            threeLeftStartAnim = new AnimationSet(true);
            threeLeftStartAnim.addAnimation(t7);
            threeLeftStartAnim.addAnimation(t8);
            threeLeftStartAnim.addAnimation(t9);
            threeLeftStartAnim.setFillEnabled(true);
            threeLeftStartAnim.setFillAfter(true);

            TranslateAnimation t10 = new TranslateAnimation(0.0F, -CommonUtil.dpToPx(context, 259.0F), 0.0F, 0.0F);
            t10.setDuration(500L);//设置动画持续时间
            t10.setInterpolator(new LinearInterpolator());
            TranslateAnimation t11 = new TranslateAnimation(0.0F, CommonUtil.dpToPx(context, 110.0F), 0.0F, 0.0F);
            t11.setDuration(250L);//设置动画持续时间
            t11.setStartOffset(500L);
            t11.setInterpolator(new LinearInterpolator());
            TranslateAnimation t12 = new TranslateAnimation(0.0F, CommonUtil.dpToPx(context, 149.0F), 0.0F, 0.0F);
            t12.setDuration(250L);//设置动画持续时间
            t12.setStartOffset(3000L);
            threeRightStartAnim = new AnimationSet(true);
            threeRightStartAnim.addAnimation(t10);
            threeRightStartAnim.addAnimation(t11);
            threeRightStartAnim.addAnimation(t12);
            threeRightStartAnim.setFillEnabled(true);
            threeRightStartAnim.setFillAfter(true);

            // Loads the config here if it was cleared or has not been read yet.
            if (configParts == null || configParts.length == 0) {
                loadPkConfig();
            }

            // Two parts use the shared duration and more parts use per-frame durations. Any other
            // shape leaves the icon without a frame animation.
            if (configParts != null && configParts.length > 0) {
                if (configParts.length == 2) {
                    centerIconAnimator = new FrameAnimator<>(centerIcon, framePaths, frameDuration);
                } else if (configParts.length > 2 && configCount > 0) {
                    centerIconAnimator = new FrameAnimator<>(centerIcon, framePaths, frameDurations);
                }
            }
            // 0 to 500 over 500ms. When the frames end, one of three listeners is installed by
            // pkState, and each grows the icon to 1.1 by 150 and shrinks it to 0.5 by 500.
            if (centerIconAnimator != null) {
                centerScaleAnimator = ValueAnimator.ofFloat(0.0F, 500.0F);
                centerScaleAnimator.setDuration(500L);
                centerScaleAnimator.setInterpolator(new LinearInterpolator());
                centerIconAnimator.setListener(new FrameAnimator.AnimationListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {
                        // pkState 4 only scales the icon in place. Example: at v 325 the scale is
                        // 1.1 - 175*0.6/350 = 0.8.
                        if (pkState == 4) {
                            centerScaleAnimator.removeAllUpdateListeners();
                            centerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float v = (Float) animation.getAnimatedValue();
                                    if (v < 150.0F) {
                                        centerIcon.setScaleX(0.1F * v / 150.0F + 1.0F);
                                        centerIcon.setScaleY(v * 0.1F / 150.0F + 1.0F);
                                    } else {
                                        centerIcon.setScaleX(1.1F - (v - 150.0F) * 0.6F / 350.0F);
                                        centerIcon.setScaleY(1.1F - (v - 150.0F) * 0.6F / 350.0F);
                                    }
                                }
                            });
                            centerScaleAnimator.start();
                        } else if (pkState == 2) {
                            centerScaleAnimator.removeAllUpdateListeners();
                            centerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float v = (Float) animation.getAnimatedValue();
                                    if (v < 150.0F) {
                                        centerIcon.setScaleX(0.1F * v / 150.0F + 1.0F);
                                        centerIcon.setScaleY(v * 0.1F / 150.0F + 1.0F);
                                    } else {
                                        centerIcon.setScaleX(1.1F - (v - 150.0F) * 0.6F / 350.0F);
                                        centerIcon.setScaleY(1.1F - (v - 150.0F) * 0.6F / 350.0F);
                                        centerIconLp.topMargin = (int) (defaultCenterIconTopMargin
                                                + (modeCenterIconTopMargin - defaultCenterIconTopMargin - CommonUtil.dpToPx(20.5F)) * (v - 150.0F) / 350.0F);
                                        centerIcon.setLayoutParams(centerIconLp);
                                        if (v == 500.0F) {
                                            pkCenterIconBg.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                            centerScaleAnimator.start();
                        } else {
                            centerScaleAnimator.removeAllUpdateListeners();
                            centerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float v = (Float) animation.getAnimatedValue();
                                    if (v < 150.0F) {
                                        centerIcon.setScaleX(0.1F * v / 150.0F + 1.0F);
                                        centerIcon.setScaleY(v * 0.1F / 150.0F + 1.0F);
                                    } else {
                                        centerIcon.setScaleX(1.1F - (v - 150.0F) * 0.6F / 350.0F);
                                        centerIcon.setScaleY(1.1F - (v - 150.0F) * 0.6F / 350.0F);
                                        float base = defaultCenterIconTopMargin;
                                        centerIconLp.topMargin = (int) ((v - 150.0F)
                                                * (limitCenterIconTopMargin - defaultCenterIconTopMargin + CommonUtil.dpToPx(20.5F)) / 350.0F + base);
                                        centerIcon.setLayoutParams(centerIconLp);
                                    }
                                }
                            });
                            centerScaleAnimator.start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares with the room user's id. It returns false while pos or roomInfo is null, so before
     * onRoomInfo no side counts as the current user.
     */
    protected boolean isCurrentUser(Badge pos) {
        return pos != null && roomInfo != null && pos.userId == roomInfo.getUserId();
    }

    /**
     * Posts the score gain to the star animation as the left side's. The lock covers only the
     * posting.
     */
    private void playLeftScoreEffect(long score) {
        synchronized (scoreLock) {
            runOnMainThread(() -> {
                if (starAnimation != null) {
                    starAnimation.addScore(score, true);
                }
            });
        }
    }

    private void playRightScoreEffect(long score) {
        synchronized (scoreLock) {
            runOnMainThread(() -> {
                if (starAnimation != null) {
                    starAnimation.addScore(score, false);
                }
            });
        }
    }

    /**
     * Dialog with the gift price. The positive button sends and turns the pay reminder off. The
     * negative button sends and keeps the reminder. A third cancel button sends nothing.
     */
    private void confirmGiftPay(final Gift gift, final Badge pos) {
        if (gift != null && pos != null) {
            new ThreeButtonDialog.Builder(context).setCanceledOnTouchOutside(Boolean.valueOf(true)).setCancelable(true)
                    .setMessage(context.getResources().getString(R.string.kk_pk_pay_text, String.valueOf(gift.getPrice())))
                    .setPositiveButtonRes(R.string.kk_sure_no_remind, (v) -> {
                        sendGift(gift, pos);
                        CommonSetting.getInstance().setKeyRoomPkPayRemind(false);
                    }).setNegativeButtonRes(R.string.kk_sure_remind, (v) -> sendGift(gift, pos))
                    .setNegativeText(R.string.kk_cancel).create().show();
        }
    }

    /**
     * Sends one of the gift to the player as a RoomMember, then reports a left or right side event
     * when the player matches one of the current sides.
     */
    private void sendGift(Gift gift, Badge player) {
        if (callbacks != null && player != null) {
            callbacks.onSendGift(gift, new RoomMember(player.userId, player.nickname, 0), 1);

            if (leftPlayer != null && leftPlayer.equals(player)) {
                RemarkReporter.insertRoomPage("300", "30029", roomId, null);
            } else if (rightPlayer != null && rightPlayer.equals(player)) {
                RemarkReporter.insertRoomPage("300", "30030", roomId, null);
            }
        }
    }

    /**
     * The private-chat, gift and follow-pair callbacks below have empty bodies. This view reacts
     * to none of them.
     */
    @Override
    public void onPrivateMessage(long ownerId, long userId, String leftName, String rightName) {

    }

    @Override
    public void onPrivateChatOpened(long ownerId) {

    }

    @Override
    public void onPrivateChatCount(int pkType) {

    }

    @Override
    public void onPrivateMessageRead(long ownerId, int streakPK) {

    }

    @Override
    public void onPrivateMessageDeleted(long ownerId, int timeChange) {

    }

    @Override
    public void onPrivateChatClosed(long ownerId) {

    }

    @Override
    public void onPrivateMessageSent(long ownerId, int timeChange) {

    }

    @Override
    public void onPrivateChatStarted(long ownerId) {

    }

    @Override
    public void onPrivateChatEnded(long ownerId) {

    }

    @Override
    public void onGiftReceived(long ownerId, long userId, String leftName, String rightName) {

    }

    @Override
    public void onFollowPairUpdated(long ownerId, long userId) {

    }

    @Override
    public void onGiftSent(long ownerId) {

    }

    /**
     * Entry for the two- and three-party PK info. pkState comes from getPkMode, and likes picks
     * the path. A positive likes value means a countdown of likes seconds (pkType 2). 0 means
     * punishment (pkType 3). A negative value leaves pkType -1, so refreshPkState hides the
     * layout.
     */
    @Override
    public void onRoomRank(RoomInfo info) {
        Logger.info(TAG, "onPKInfo pkInfo = " + info);
        if (info == null) {
            return;
        }
        this.pkInfo = info;
        pkState = info.getPkMode();
        if (seatManager != null) {
            seatManager.setPkTemplate(pkState);
        }
        // Restores the default minimum bar width that onRankListUpdated may have raised.
        pkWidthBase = 50;
        pkId = info.ownerId;
        pkType = -1;
        if (info.likes > 0L) {
            pkType = 2;
            happyMode = true;
        } else if (info.likes == 0L) {
            pkType = 3;
            happyMode = false;
        } else {
            happyMode = false;
        }
        pkRoundCounter.set(0);
        // With no end time, the punishment timer falls back to 5 seconds.
        if (pkInfo.endTime <= 0L) {
            pkInfo.endTime = 5L;
        }
        if (roomInfo == null) {
            pkInfoRefresh = () -> refreshPkState();
        } else {
            refreshPkState();
        }
    }

    /**
     * Stores the new video height and retries the work that waited for a 4:3 view: the cover
     * placement first, then the deferred start.
     */
    @Override
    public void onSurfaceViewChanged(int width, int height) {
        super.onSurfaceViewChanged(width, height);
        Logger.info(TAG, "onSurfaceViewChanged width = " + width + " height = " + height);
        this.videoHeight = height;
        runOnMainThread(() -> {
            if (coverAction != null && isPortraitLayout()) {
                coverAction.invoke();
                coverAction = null;
            }
            runPendingStartAction();
        });
    }

    /**
     * Runs the deferred start only once the layout is 4:3, and clears it so it runs only once.
     */
    protected void runPendingStartAction() {
        if (pendingStartAction != null && isPortraitLayout()) {
            pendingStartAction.invoke();
            pendingStartAction = null;
        }
    }

    /**
     * Modes 17 and 14 always count as ready. Otherwise the room view's LayoutParams must be 4:3
     * within 10 units of width*3 against height*4. Example: 1080x810 gives 3240 against 3240,
     * true; 1080x812 gives a gap of 8, still true; 1080x1920 gives false.
     */
    public boolean isPortraitLayout() {
        boolean ret;
        if (roomMode != 17 && roomMode != 14) {
            if (callbacks != null && callbacks.getRoomView() != null) {
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) callbacks.getRoomView().getLayoutParams();
                // video view has a 4:3 ratio
                if (lp != null && Math.abs(lp.width * 3 - lp.height * 4) <= 10) {
                    return true;
                }
            }
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Applies the area size for the current state. In pkState 3 it also creates the 12.5-second
     * star animator that the landlord and farmer win animations need; they do nothing while it is
     * null.
     */
    protected void updatePkLayout() {
        updateLayoutParams();
        if (pkState == 3 && starAnimator == null) {
            starAnimator = ValueAnimator.ofFloat(0.0F, 1250.0F);
            starAnimator.setDuration(12500L);
            starAnimator.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * Resizes the PK area on the main thread and recomputes the intro and centre icon margins from
     * its height. The host is told the extra offset (32dp in pkState 3, 0 otherwise).
     */
    private void updateLayoutParams() {
        runOnMainThread(() -> {
            if (defaultParams != null && pkRootParent != null) {
                if (pkState == 3) {
                    // pkState 3 gets a fresh copy 32dp taller, so defaultParams itself keeps the
                    // base height. Example: 810px plus 32dp.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultParams.width, defaultParams.height);
                    params.topMargin = defaultParams.topMargin;
                    params.height = defaultParams.height + CommonUtil.dpToPx(32.0F);
                    pkRootParent.setLayoutParams(params);
                    resultAnimTopMarginHappyPk = params.height - CommonUtil.dpToPx(134.0F);
                    resultAnimTopMarginThreePk = params.height - CommonUtil.dpToPx(190.0F);
                    // The pkState 3 default spot is also lifted by centerIconExtraOffset (37dp).
                    defaultCenterIconTopMargin = params.height - CommonUtil.dpToPx(184.0F) - centerIconExtraOffset;
                    limitCenterIconTopMargin = params.height - CommonUtil.dpToPx(164.0F);
                    if (callbacks != null) {
                        callbacks.onPkOffsetChanged(CommonUtil.dpToPx(32.0F));
                    }
                } else {
                    pkRootParent.setLayoutParams(defaultParams);
                    resultAnimTopMarginHappyPk = defaultParams.height - CommonUtil.dpToPx(134.0F);
                    resultAnimTopMarginThreePk = defaultParams.height - CommonUtil.dpToPx(190.0F);
                    defaultCenterIconTopMargin = defaultParams.height - CommonUtil.dpToPx(184.0F);
                    limitCenterIconTopMargin = getLimitCenterIconTopMargin();
                    if (callbacks != null) {
                        callbacks.onPkOffsetChanged(0);
                    }
                }
                // The top tiles and the result root keep the base size in every state, with no top
                // margin.
                updateThreePlayerParams();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultParams.width, defaultParams.height);
                if (pkTopLayout != null) {
                    pkTopLayout.setLayoutParams(params);
                }
                if (pkResultRoot != null) {
                    pkResultRoot.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Other modes measure from the base area height minus 164dp. Modes 17 and 14 use 3/4 of
     * screenMinSide minus 275dp.
     */
    protected int getLimitCenterIconTopMargin() {
        return roomMode != 17 && roomMode != 14 ? defaultParams.height - CommonUtil.dpToPx(164.0F)
                : AppEnvironment.screenMinSide * 3 / 4 - CommonUtil.dpToPx(275.0F);
    }

    /**
     * Restores the default bar width and pkType, then reapplies the layout for the current
     * pkState.
     */
    public void resetLayout() {
        pkWidthBase = 50;
        pkType = -1;
        updateLayoutParams();
    }

    /**
     * Clears all six slots, then fills the set that pkState uses from pkInfo. Nothing stale from
     * an earlier PK survives a refresh.
     */
    private void assignPlayers() {
        leftPlayer = null;
        rightPlayer = null;
        thirdPlayer = null;
        landlord = null;
        firstFarmer = null;
        secondFarmer = null;
        // In pkState 1, pkInfo's two users are swapped unless the current room user is already the
        // left one, so the current room user ends up on the left. When neither user is the current
        // room user, the swap still happens.
        if (pkState == 1 && !isCurrentUser(pkInfo.getLeftUser())) {
            leftPlayer = pkInfo.getRightUser();
            rightPlayer = pkInfo.getLeftUser();
        } else if (pkState == 3) { //如果是三人惩罚
            landlord = pkInfo.getLandlordUser();
            // The current room's farmer, when it is the bottom one, becomes firstFarmer. The right
            // tile and rightTop cover then show it.
            if (isCurrentUser(pkInfo.getBottomFarmerUser())) {
                firstFarmer = pkInfo.getBottomFarmerUser();
                secondFarmer = pkInfo.getTopFarmerUser();
            } else {
                firstFarmer = pkInfo.getTopFarmerUser();
                secondFarmer = pkInfo.getBottomFarmerUser();
            }
        } else {
            if (pkState == 2) {
                thirdPlayer = pkInfo.getCenterUser();
            }
            leftPlayer = pkInfo.getLeftUser();
            rightPlayer = pkInfo.getRightUser();
        }
    }

    /**
     * Registers each present player's seat in a fixed slot order: landlord, firstFarmer,
     * secondFarmer in pkState 3; left, right, then the centre player in pkState 2. addPKPos
     * ignores them while pkState is 0.
     */
    private void addPkPositions() {
        if (pkState == 3) {
            if (landlord != null) {
                addPKPos(landlord.userId, 0);
            }
            if (firstFarmer != null) {
                addPKPos(firstFarmer.userId, 1);
            }
            if (secondFarmer != null) {
                addPKPos(secondFarmer.userId, 2);
            }
        } else {
            if (leftPlayer != null) {
                addPKPos(leftPlayer.userId, 0);
            }
            if (rightPlayer != null) {
                addPKPos(rightPlayer.userId, 1);
            }
            if (pkState == 2 && thirdPlayer != null) {
                addPKPos(thirdPlayer.userId, 2);
            }
        }
    }

    /**
     * Shows both top quick-gift icons. The right one sits beside the blank spacer in pkState 1 and
     * 3, and against the parent's right edge in 2 and 0; state 4 keeps its last placement. The
     * bottom-right icon appears only in pkState 3.
     */
    protected void updateQuickGiftIcons() {
        pkTopLeftQuickSendIcon.setVisibility(View.VISIBLE);
        pkTopRightQuickSendIcon.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pkTopRightQuickSendIcon.getLayoutParams();
        if (pkState != 1 && pkState != 3) {
            if (pkState == 2 || pkState == 0) {
                lp.addRule(RelativeLayout.RIGHT_OF, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.leftMargin = 0;
                pkTopRightQuickSendIcon.setLayoutParams(lp);
            }
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.RIGHT_OF, pkTopBlankView.getId());
            lp.leftMargin = CommonUtil.dpToPx(10.0F);
            pkTopRightQuickSendIcon.setLayoutParams(lp);
        }
        if (pkState == 3) {
            pkLeftTopQuickSendIcon.setVisibility(View.VISIBLE);
        } else {
            pkLeftTopQuickSendIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the non-audio top tiles for the current state. Each tile shows a name cut to 4
     * characters, and its attention label is hidden once the user is followed. pkState 1 shows
     * only the right tile. pkState 2 hides the current user's own tiles. pkState 3 shows the
     * landlord and firstFarmer unless they are the current user, and always shows secondFarmer's
     * tile.
     */
    private void updateTopLayout() {
        pkTopLayout.setVisibility(View.GONE);
        // Audio modes return true here and keep all top tiles as they are.
        if (!updateRoomTypeForPk()) {
            pkTopLeftLayout.setVisibility(View.INVISIBLE);
            pkTopRightLayout.setVisibility(View.INVISIBLE);
            pkTopCenterLayout.setVisibility(View.INVISIBLE);
            pkLeftTopLayout.setVisibility(View.INVISIBLE);
            if (pkTopLayout != null && (pkState == 1 || pkState == 2 || pkState == 3)) {
                pkTopLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pkTopRightLayout.getLayoutParams();
                // pkState 1 puts the opponent tile beside the spacer, 10dp to its right.
                if (pkState == 1) {
                    if (rightPlayer != null) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        lp.addRule(RelativeLayout.RIGHT_OF, pkTopBlankView.getId());
                        lp.leftMargin = CommonUtil.dpToPx(10.0F);
                        pkTopRightLayout.setLayoutParams(lp);
                        pkTopRightLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(rightPlayer.nickname)) {
                            pkTopRightName.setText(CommonUtil.limitLength(rightPlayer.nickname, 4));
                        }
                        if (CommonSetting.getInstance().isFollowed(rightPlayer.userId)) {
                            pkTopRightAttention.setVisibility(View.GONE);
                        } else {
                            pkTopRightAttention.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (pkState == 2) {
                    if (thirdPlayer != null) {
                        if (!isRedSide()) {
                            pkTopCenterLayout.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(thirdPlayer.nickname)) {
                            pkTopCenterName.setText(CommonUtil.limitLength(thirdPlayer.nickname, 4));
                        }
                        if (CommonSetting.getInstance().isFollowed(thirdPlayer.userId)) {
                            pkTopCenterAttention.setVisibility(View.GONE);
                        } else {
                            pkTopCenterAttention.setVisibility(View.VISIBLE);
                        }
                    }
                    if (leftPlayer != null) {
                        if (!TextUtils.isEmpty(leftPlayer.nickname)) {
                            pkTopLeftName.setText(CommonUtil.limitLength(leftPlayer.nickname, 4));
                        }
                        if (CommonSetting.getInstance().isFollowed(leftPlayer.userId)) {
                            pkTopLeftAttention.setVisibility(View.GONE);
                        } else {
                            pkTopLeftAttention.setVisibility(View.VISIBLE);
                        }
                    }
                    if (rightPlayer != null) {
                        if (!TextUtils.isEmpty(rightPlayer.nickname)) {
                            pkTopRightName.setText(CommonUtil.limitLength(rightPlayer.nickname, 4));
                        }
                        if (CommonSetting.getInstance().isFollowed(rightPlayer.userId)) {
                            pkTopRightAttention.setVisibility(View.GONE);
                        } else {
                            pkTopRightAttention.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!isCurrentUser(leftPlayer)) {
                        pkTopLeftLayout.setVisibility(View.VISIBLE);
                    }
                    // In pkState 2 the right tile moves to the parent's right edge with no margin.
                    if (!isCurrentUser(rightPlayer)) {
                        lp.addRule(RelativeLayout.RIGHT_OF, 0);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.leftMargin = 0;
                        pkTopRightLayout.setLayoutParams(lp);
                        pkTopRightLayout.setVisibility(View.VISIBLE);
                    }
                } else if (pkState == 3) {
                    if (!isCurrentUser(landlord)) {
                        pkTopLeftLayout.setVisibility(View.VISIBLE);
                        if (landlord != null) {
                            if (!TextUtils.isEmpty(landlord.nickname)) {
                                pkTopLeftName.setText(CommonUtil.limitLength(landlord.nickname, 4));
                            }
                            if (CommonSetting.getInstance().isFollowed(landlord.userId)) {
                                pkTopLeftAttention.setVisibility(View.GONE);
                            } else {
                                pkTopLeftAttention.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (!isCurrentUser(firstFarmer)) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        lp.addRule(RelativeLayout.RIGHT_OF, pkTopBlankView.getId());
                        lp.leftMargin = CommonUtil.dpToPx(10.0F);
                        pkTopRightLayout.setLayoutParams(lp);
                        pkTopRightLayout.setVisibility(View.VISIBLE);
                        if (firstFarmer != null) {
                            if (!TextUtils.isEmpty(firstFarmer.nickname)) {
                                pkTopRightName.setText(CommonUtil.limitLength(firstFarmer.nickname, 4));
                            }
                            if (CommonSetting.getInstance().isFollowed(firstFarmer.userId)) {
                                pkTopRightAttention.setVisibility(View.GONE);
                            } else {
                                pkTopRightAttention.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    pkLeftTopLayout.setVisibility(View.VISIBLE);
                    if (secondFarmer != null) {
                        if (!TextUtils.isEmpty(secondFarmer.nickname)) {
                            pkLeftTopName.setText(CommonUtil.limitLength(secondFarmer.nickname, 4));
                        }
                        if (CommonSetting.getInstance().isFollowed(secondFarmer.userId)) {
                            pkLeftTopAttention.setVisibility(View.GONE);
                        } else {
                            pkLeftTopAttention.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies pkInfo to the whole view on the main thread. It sizes the area, assigns players and
     * seats, schedules the covers, and runs either the pkType 2 countdown or the pkType 3
     * punishment timer and result. Other pkType values hide the layout and return early. Then it
     * fires the start callback, enables input, and updates the tiles, labels, gift logos and bars.
     */
    private void refreshPkState() {
        runOnMainThread(() -> {
            if (pkInfo != null) {
                updatePkLayout();
                if (pkTime != null) {
                    pkTime.setText("");
                }
                assignPlayers();
                addPkPositions();
                // Covers wait until 10 seconds after the gap startTime - likes. Example: startTime
                // 300 and likes 295 give a 5-second delay. A gap of 10 or more shows them at once,
                // and the online-state replay follows the covers.
                int realDelay = 10 - (int) (pkInfo.startTime - pkInfo.likes);
                if (realDelay > 0) {
                    mainHandler.postDelayed(() -> {
                        showCover();
                        checkThreePKHostOnlineState();
                    }, realDelay * 1000);
                } else {
                    showCover();
                    checkThreePKHostOnlineState();
                }

                // The pkType 2 countdown. Any earlier digit countdown and timer are released
                // first.
                if (pkType == 2) {
                    pkRoundCounter.incrementAndGet();
                    showPkStart(true);
                    hideAllPkViews();
                    if (countdownAnimator != null) {
                        countdownAnimator.release();
                        countdownAnimator = null;
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    // likes is the number of seconds left. With 60, the timer ticks each second
                    // from 60000ms, and from the tick at 10 seconds or less a digit countdown
                    // starts at the remaining second count.
                    long millis = pkInfo.likes * 1000L;
                    countDownTimer = new CountDownTimer(millis, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            pkTime.setText(CommonUtil.formatDuration(millisUntilFinished / 1000L));
                            // Starts the digit countdown only once: its root becomes visible here
                            // and stays so until countdownListener hides it. It is skipped while
                            // the room view is not shown.
                            if (millisUntilFinished / 1000L <= 10L && pkCountDownRoot.getVisibility() != View.VISIBLE && rootView.isShown()) {
                                try {
                                    countdownAnimator = new CountdownAnimator(context, rootView.findViewById(R.id.pk_count_down_layout),
                                            (ImageView) rootView.findViewById(R.id.pk_start_live_anim_view), countdownListener, 10);
                                    pkCountDownRoot.setVisibility(View.VISIBLE);
                                    countdownAnimator.setCount((int) millisUntilFinished / 1000);
                                    countdownAnimator.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    // Values under one second (likes of 0) leave the timer unstarted.
                    if (millis >= 1000L) {
                        countDownTimer.start();
                    }
                    // The begin toast shows only when likes equals startTime, the same gap
                    // realDelay uses, and the view is visible.
                    if (pkInfo.likes == pkInfo.startTime && visibleFlag) {
                        CommonUtil.showLongToast(context.getString(R.string.kk_pk_begin));
                    }
                    if (callbacks != null) {
                        callbacks.onRoomInfo(pkInfo);
                    }
                } else {
                    // Only pkType 3 continues. Any other value ends the round and hides the
                    // layout.
                    if (pkType != 3) {
                        pkRoundCounter.set(0);
                        hidePkLayout(false);
                        return;
                    }
                    pkRoundCounter.incrementAndGet();
                    showPkStart(false);
                    hideAllPkViews();
                    if (pkState == 0) {
                        pkTime.setText(context.getString(R.string.kk_pk_end));
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // Punishment length in seconds comes from viewers when positive, otherwise
                    // endTime, which is at least 5 after the info handlers.
                    long millis = (pkInfo.viewers > 0L ? pkInfo.viewers : pkInfo.endTime) * 1000L;
                    countDownTimer = new CountDownTimer(millis, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (pkState == 1 || pkState == 2 || pkState == 3) {
                                pkTime.setText(context.getString(R.string.kk_happy_pk_punishment)
                                        + CommonUtil.formatDuration(millisUntilFinished / 1000L));
                            }
                        }

                        @Override
                        public void onFinish() {
                            // When the timer ends outside states 1 to 3, only the result views are
                            // cleared. Inside them, the matching end callback fires, the state and
                            // round are wound down, and the layout is hidden.
                            if (pkState != 1 && pkState != 2 && pkState != 3) {
                                hideAllPkViews();
                            } else {
                                if (callbacks != null) {
                                    if (pkState == 1) {
                                        pkState = 0;
                                        callbacks.onPkEnd(pkInfo);
                                    } else if (pkState == 2) {
                                        pkState = 0;
                                        callbacks.onMultiPkEnd(pkInfo);
                                        hideCenterViews();
                                    } else if (pkState == 3) {
                                        pkState = 0;
                                        callbacks.onTeamPkEnd(pkInfo);
                                    }
                                }
                                pkState = 0;
                                pkRoundCounter.decrementAndGet();
                                hidePkLayout(false);
                            }
                        }
                    };
                    if (millis >= 1000L) {
                        countDownTimer.start();
                        if ((pkState == 1 || pkState == 2 || pkState == 3) && callbacks != null) {
                            // Passes the timer length in milliseconds to setLastRoomId, only when
                            // the timer started and a PK state is active.
                            callbacks.setLastRoomId(millis);
                        }
                    }
                    // Shows the outcome for the scores as they stand when the punishment starts.
                    showResult();
                }
                if (callbacks != null) {
                    if (pkState == 1) {
                        callbacks.onPkStart(pkInfo);
                    } else if (pkState == 2) {
                        callbacks.onMultiPkStart(pkInfo);
                    } else if (pkState == 3) {
                        callbacks.onTeamPkStart(pkInfo);
                    }
                }

                // RoomControl input is on during states 1 to 3, and hidePkLayout turns it off.
                if (observer instanceof RoomControl && (pkState == 1 || pkState == 2 || pkState == 3)) {
                    ((RoomControl) observer).setEnabled(true);
                }

                updateTopLayout();
                updateQuickGiftIcons();
                RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) pkRightName.getLayoutParams();
                // pkState 3 shows landlord and farmer labels, hides the rank badges and gift
                // logos, shows the farmer info icon, and drops the right-alignment rule of the
                // right name.
                if (pkState == 3) {
                    leftPkRankDanImg.setVisibility(View.GONE);
                    if (callbacks != null) {
                        callbacks.onVisibilityChanged(View.GONE);
                    }
                    rightPkRankDanImg.setVisibility(View.GONE);
                    pkLeftName.setText(context.getString(R.string.kk_pk_landlord_side));
                    pkRightName.setText(context.getString(R.string.kk_pk_farmer_side));

                    pkTopLeftLogoLayout.setVisibility(View.GONE);
                    pkTopRightLogoLayout.setVisibility(View.GONE);
                    pkRightQuestion.setVisibility(View.VISIBLE);

                    rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    pkRightName.setLayoutParams(rightLp);
                } else if (leftPlayer != null && rightPlayer != null) {
                    // Rank badges show only for positive rank levels. The host is told the left
                    // badge's visibility.
                    if (leftPlayer.rankLevel > 0) {
                        leftPkRankDanImg.setVisibility(View.VISIBLE);
                        leftPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(leftPlayer.rankLevel, 1));
                        if (callbacks != null) {
                            callbacks.onVisibilityChanged(View.VISIBLE);
                        }
                    } else {
                        leftPkRankDanImg.setVisibility(View.GONE);
                        if (callbacks != null) {
                            callbacks.onVisibilityChanged(View.GONE);
                        }
                    }

                    if (rightPlayer.rankLevel > 0) {
                        rightPkRankDanImg.setVisibility(View.VISIBLE);
                        rightPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(rightPlayer.rankLevel, 1));
                    } else {
                        rightPkRankDanImg.setVisibility(View.GONE);
                    }

                    // Red and blue labels take precedence. Otherwise the side holding the current
                    // user gets the left-user tip. When neither side is the current user, the
                    // labels keep their previous text.
                    if (isRedSide()) {
                        pkLeftName.setText(context.getString(R.string.kk_pk_red_side));
                        pkRightName.setText(context.getString(R.string.kk_pk_blue_side));
                    } else if (isCurrentUser(leftPlayer)) {
                        pkLeftName.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                        pkRightName.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                    } else if (isCurrentUser(rightPlayer)) {
                        pkLeftName.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                        pkRightName.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                    }

                    pkRightQuestion.setVisibility(View.GONE);
                    rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    pkRightName.setLayoutParams(rightLp);

                    // Both logos show only when both players have a gift id. updateScoreBars
                    // reserves 78dp for them under the same test.
                    if (leftPlayer.giftId != 0L && rightPlayer.giftId != 0L) {
                        pkTopLeftLogoLayout.setVisibility(View.VISIBLE);
                        pkTopRightLogoLayout.setVisibility(View.VISIBLE);
                    } else {
                        pkTopLeftLogoLayout.setVisibility(View.GONE);
                        pkTopRightLogoLayout.setVisibility(View.GONE);
                    }

                    if (leftPlayer.giftId > 0L) {
                        leftGift = GiftManager.getInstance().getGift(leftPlayer.giftId, new ValueConsumer[0]);
                        if (leftGift != null && leftGift.getId() > 0) {
                            Glide.with(context.getApplicationContext()).load(GiftManager.getInstance().getGiftIconUrl(leftGift.getId())).asBitmap()
                                    .into(pkTopLeftLogoImg);
                        }
                    }
                    if (rightPlayer.giftId > 0L) {
                        rightGift = GiftManager.getInstance().getGift(rightPlayer.giftId, new ValueConsumer[0]);
                        if (rightGift != null && rightGift.getId() > 0) {
                            Glide.with(context.getApplicationContext()).load(GiftManager.getInstance().getGiftIconUrl(rightGift.getId())).asBitmap()
                                    .into(pkTopRightLogoImg);
                        }
                    }
                }
                updateScoreBars();
            }
        });
        // Replays punishment text that arrived before pkInfo or roomInfo existed, then clears it.
        if (pendingPunishmentAction != null) {
            pendingPunishmentAction.invoke();
            pendingPunishmentAction = null;
        }
    }

    /**
     * Sizes and places the centre seat window from the centre player's seat region, scaled by the
     * video size. The window gets the region's width and top, and modeCenterIconTopMargin is set
     * 41dp above that top. With no seat manager, centre player or region, nothing changes.
     */
    public void layoutCenterWindow() {
        if (seatManager != null && thirdPlayer != null) {
            Region region = seatManager.getPkPos(thirdPlayer.userId);
            // An unset size, or a height equal to the full short side, is replaced by the 4:3
            // default. Example: a width fraction of 0.5 at 1080 wide gives 540px.
            if (videoWidth <= 0 || videoHeight <= 0 || videoHeight == AppEnvironment.screenMinSide) {
                videoWidth = AppEnvironment.screenMinSide;
                videoHeight = AppEnvironment.screenMinSide * 3 / 4;
            }
            if (region != null) {
                float width = videoWidth * region.width;
                float top = videoHeight * region.y;
                modeCenterIconTopMargin = (int) top - CommonUtil.dpToPx(41.0F);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) centerWindowImg.getLayoutParams();
                lp.width = (int) width;
                lp.topMargin = (int) top;
                centerWindowImg.setLayoutParams(lp);
                RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) pkCenterIconBg.getLayoutParams();
                bgLp.topMargin = (int) top;
                pkCenterIconBg.setLayoutParams(bgLp);
                centerWindowImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes both totals and splits pkWidth in proportion to them. Each side keeps a minimum of
     * (digits - 1) * 7 + pkWidthBase dp. pkState 3 compares the landlord with both farmers
     * together, and it returns early until all three or both players exist.
     */
    private void updateScoreBars() {
        long left;
        long right;
        if (pkState == 3) { //三人PK
            if (landlord == null || firstFarmer == null || secondFarmer == null) {
                return;
            }
            // Refreshes an open farmer popup with the current farmer scores.
            if (farmerInfoPopup != null && pop.getHost() instanceof FarmerInfoPopLayout && pop.isShowing()) {
                farmerInfoPopup.setFarmerInfo(firstFarmer, secondFarmer);
            }
            left = landlord.score;
            right = firstFarmer.score + secondFarmer.score;
        } else {
            if (leftPlayer == null || rightPlayer == null) {
                return;
            }
            left = leftPlayer.score;
            right = rightPlayer.score;
        }
        pkLeftNum.setText(CommonUtil.formatNumber(left));
        pkRightNum.setText(CommonUtil.formatNumber(right));

        // Example: screenMinSide 1080 minus 87dp. When both sides have gift logos, another 78dp is
        // taken.
        if (pkState == 3) {
            pkWidth = AppEnvironment.screenMinSide - CommonUtil.dpToPx(context, 87.0F);
        } else if (leftPlayer.giftId != 0L && rightPlayer.giftId != 0L) {
            pkWidth = AppEnvironment.screenMinSide - CommonUtil.dpToPx(context, 78.0F) - CommonUtil.dpToPx(context, 87.0F);
        } else {
            pkWidth = AppEnvironment.screenMinSide - CommonUtil.dpToPx(context, 87.0F);
        }

        // Example: with pkWidth 900px, left 300 and right 100, lf = 3 gives left 675px and right
        // 225px. Left's minimum is log10(300) = 2, so 2*7 + 50 = 64dp. Only one side is raised to
        // its minimum, left being checked first.
        if (left > 0L && right > 0L) {
            float lf = left * 1.0F / (right * 1.0F);
            pkLeftLineParams.width = (int) (pkWidth * lf / (lf + 1.0F));
            pkRightLineParams.width = pkWidth - pkLeftLineParams.width;
            // each side keeps room for its score digits
            int leftMin = CommonUtil.dpToPx(context, (float) ((int) Math.log10(left) * 7 + pkWidthBase));
            int rightMin = CommonUtil.dpToPx(context, (float) ((int) Math.log10(right) * 7 + pkWidthBase));
            if (pkLeftLineParams.width < leftMin) {
                pkLeftLineParams.width = leftMin;
                pkRightLineParams.width = pkWidth - pkLeftLineParams.width;
            } else if (pkRightLineParams.width < rightMin) {
                pkRightLineParams.width = rightMin;
                pkLeftLineParams.width = pkWidth - pkRightLineParams.width;
            }
        } else if (left == 0L && right > 0L) {
            pkLeftLineParams.width = CommonUtil.dpToPx(context, (float) pkWidthBase);
            pkRightLineParams.width = pkWidth - pkLeftLineParams.width;
        } else if (left > 0L && right == 0L) {
            pkRightLineParams.width = CommonUtil.dpToPx(context, (float) pkWidthBase);
            pkLeftLineParams.width = pkWidth - pkRightLineParams.width;
        } else {
            pkLeftLineParams.width = pkWidth / 2;
            pkRightLineParams.width = pkWidth / 2;
        }

        pkLeftLayout.setLayoutParams(pkLeftLineParams);
        pkRightLayout.setLayoutParams(pkRightLineParams);
    }

    /**
     * Returns both landlord and farmer win icons to full scale at their starting top margin. The
     * params are cached on first use, and the win animations move them.
     */
    private void resetWinIcons() {
        if (pkThreeLeftResultWin != null) {
            pkThreeLeftResultWin.setScaleX(1.0F);
            pkThreeLeftResultWin.setScaleY(1.0F);
            if (leftWinIconLayParams == null) {
                leftWinIconLayParams = (ViewGroup.MarginLayoutParams) pkThreeLeftResultWin.getLayoutParams();
            }
            leftWinIconLayParams.topMargin = threePkWinTopMargin;
            pkThreeLeftResultWin.setLayoutParams(leftWinIconLayParams);
        }
        if (pkThreeRightResultWin != null) {
            pkThreeRightResultWin.setScaleX(1.0F);
            pkThreeRightResultWin.setScaleY(1.0F);
            if (rightWinIconLayParams == null) {
                rightWinIconLayParams = (ViewGroup.MarginLayoutParams) pkThreeRightResultWin.getLayoutParams();
            }
            rightWinIconLayParams.topMargin = threePkWinTopMargin;
            pkThreeRightResultWin.setLayoutParams(rightWinIconLayParams);
        }
    }

    /**
     * Landlord-win animation driven by starAnimator, 0 to 1250 over 12500ms (10ms per unit). The
     * icon pops in with a 1.1, 0.9, 1.0 bounce by 48, holds until 200, then drops toward the
     * bounce margin and bounces. It is hidden on the final value, 1250. Without starAnimator (not
     * pkState 3 at layout time) only visibility changes.
     */
    private void playLeftWinAnimation() {
        pkResultAnimRoot.setVisibility(View.GONE);
        pkThreeResultAnimRoot.setVisibility(View.VISIBLE);
        pkThreeLeftResultWin.setVisibility(View.VISIBLE);
        pkThreeRightResultWin.setVisibility(View.INVISIBLE);
        if (starAnimator != null) {
            starAnimator.removeAllUpdateListeners();
            starAnimator.cancel();
            starAnimator.addUpdateListener(valueAnimator -> {
                float v = (Float) valueAnimator.getAnimatedValue();
                // Example: at v 8 the scale is 1.1*8/16 = 0.55. At v 24 it is 1.1 - 8*0.2/16 =
                // 1.0.
                if (v <= 16.0F) {
                    pkThreeLeftResultWin.setScaleX(1.1F * v / 16.0F);
                    pkThreeLeftResultWin.setScaleY(v * 1.1F / 16.0F);
                } else if (v <= 32.0F) {
                    pkThreeLeftResultWin.setScaleX(1.1F - (v - 16.0F) * 0.2F / 16.0F);
                    pkThreeLeftResultWin.setScaleY(1.1F - (v - 16.0F) * 0.2F / 16.0F);
                } else if (v <= 48.0F) {
                    pkThreeLeftResultWin.setScaleX(0.9F + 0.1F * (v - 32.0F) / 16.0F);
                    pkThreeLeftResultWin.setScaleY((v - 32.0F) * 0.1F / 16.0F + 0.9F);
                } else if (v >= 200.0F && v <= 216.0F) {
                    pkThreeLeftResultWin.setScaleX(1.0F - (v - 200.0F) * 0.2F / 16.0F);
                    pkThreeLeftResultWin.setScaleY(1.0F - (v - 200.0F) * 0.2F / 16.0F);
                    if (leftWinIconLayParams != null) {
                        float base = threePkWinBounceMargin + CommonUtil.dpToPx(10.0F);
                        leftWinIconLayParams.topMargin = (int) ((216.0F - v)
                                * (threePkWinTopMargin - (threePkWinBounceMargin + CommonUtil.dpToPx(10.0F))) / 16.0F + base);
                        pkThreeLeftResultWin.setLayoutParams(leftWinIconLayParams);
                    }
                } else if (v > 216.0F && v <= 232.0F) {
                    if (leftWinIconLayParams != null) {
                        leftWinIconLayParams.topMargin = (int) (threePkWinBounceMargin + CommonUtil.dpToPx(10.0F)
                                - (v - 216.0F) * CommonUtil.dpToPx(20.0F) / 16.0F);
                        pkThreeLeftResultWin.setLayoutParams(leftWinIconLayParams);
                    }
                } else if (v > 232.0F && v <= 248.0F) {
                    if (leftWinIconLayParams != null) {
                        float base = threePkWinBounceMargin - CommonUtil.dpToPx(10.0F);
                        leftWinIconLayParams.topMargin = (int) ((v - 232.0F) * CommonUtil.dpToPx(10.0F) / 16.0F + base);
                        pkThreeLeftResultWin.setLayoutParams(leftWinIconLayParams);
                    }
                } else if (v == 1250.0F) {
                    pkThreeLeftResultWin.setVisibility(View.INVISIBLE);
                }
            });
            starAnimator.start();
        }
    }

    /**
     * Farmer-side mirror of playLeftWinAnimation, with identical timing on the right icon.
     */
    private void playRightWinAnimation() {
        pkResultAnimRoot.setVisibility(View.GONE);
        pkThreeResultAnimRoot.setVisibility(View.VISIBLE);
        pkThreeLeftResultWin.setVisibility(View.INVISIBLE);
        pkThreeRightResultWin.setVisibility(View.VISIBLE);
        if (starAnimator != null) {
            starAnimator.removeAllUpdateListeners();
            starAnimator.cancel();
            starAnimator.addUpdateListener(valueAnimator -> {
                float v = (Float) valueAnimator.getAnimatedValue();
                if (v <= 16.0F) {
                    pkThreeRightResultWin.setScaleX(1.1F * v / 16.0F);
                    pkThreeRightResultWin.setScaleY(v * 1.1F / 16.0F);
                } else if (v <= 32.0F) {
                    pkThreeRightResultWin.setScaleX(1.1F - (v - 16.0F) * 0.2F / 16.0F);
                    pkThreeRightResultWin.setScaleY(1.1F - (v - 16.0F) * 0.2F / 16.0F);
                } else if (v <= 48.0F) {
                    pkThreeRightResultWin.setScaleX(0.9F + 0.1F * (v - 32.0F) / 16.0F);
                    pkThreeRightResultWin.setScaleY((v - 32.0F) * 0.1F / 16.0F + 0.9F);
                } else if (v >= 200.0F && v <= 216.0F) {
                    pkThreeRightResultWin.setScaleX(1.0F - (v - 200.0F) * 0.2F / 16.0F);
                    pkThreeRightResultWin.setScaleY(1.0F - (v - 200.0F) * 0.2F / 16.0F);
                    if (rightWinIconLayParams != null) {
                        float base = threePkWinBounceMargin + CommonUtil.dpToPx(10.0F);
                        rightWinIconLayParams.topMargin = (int) ((216.0F - v)
                                * (threePkWinTopMargin - (threePkWinBounceMargin + CommonUtil.dpToPx(10.0F))) / 16.0F + base);
                        pkThreeRightResultWin.setLayoutParams(rightWinIconLayParams);
                    }
                } else if (v > 216.0F && v <= 232.0F) {
                    if (rightWinIconLayParams != null) {
                        rightWinIconLayParams.topMargin = (int) (threePkWinBounceMargin + CommonUtil.dpToPx(10.0F)
                                - (v - 216.0F) * CommonUtil.dpToPx(20.0F) / 16.0F);
                        pkThreeRightResultWin.setLayoutParams(rightWinIconLayParams);
                    }
                } else if (v > 232.0F && v <= 248.0F) {
                    if (rightWinIconLayParams != null) {
                        float base = threePkWinBounceMargin - CommonUtil.dpToPx(10.0F);
                        rightWinIconLayParams.topMargin = (int) ((v - 232.0F) * CommonUtil.dpToPx(10.0F) / 16.0F + base);
                        pkThreeRightResultWin.setLayoutParams(rightWinIconLayParams);
                    }
                } else if (v == 1250.0F) {
                    pkThreeRightResultWin.setVisibility(View.INVISIBLE);
                }
            });
            starAnimator.start();
        }
    }

    /**
     * Left-win display: the right side is dimmed and the left banner shown. pkInfo.type 2 with a
     * positive streak plays the streak animation, with the win sound when the current user won in
     * pkType 2. Otherwise the frame animations play and, after 2 seconds, the result root gives
     * way to the static left win image.
     */
    private void showLeftResult() {
        pkResultAnimRoot.setVisibility(View.VISIBLE);
        pkThreeResultAnimRoot.setVisibility(View.GONE);

        leftResultWin.setVisibility(View.VISIBLE);
        rightResultWin.setVisibility(View.GONE);
        leftResultMask.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        rightResultMask.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
        resultADraw.setVisibility(View.GONE);

        if (pkInfo.type == 2 && leftPlayer.streakWin > 0) {
            streakOnceAnimation(leftResultWinSvga, leftPlayer.streakWin);
            if (roomInfo != null && leftPlayer.userId == roomInfo.getUserId() && pkType == 2) {
                playWinSound();
            }
        } else {
            // The background frames start 1 second after the win image frames.
            mainHandler.postDelayed(() -> {
                resultBgAnim = (AnimationDrawable) leftResultWinBg.getDrawable();
                if (resultBgAnim != null) {
                    resultBgAnim.start();
                }
            }, 1000L);
            resultWinImgAnim = (AnimationDrawable) leftResultWinImg.getDrawable();
            if (resultWinImgAnim != null) {
                resultWinImgAnim.start();
            }
            // stop pk result animation after 2s
            mainHandler.postDelayed(() -> {
                pkCountDownRoot.setVisibility(View.GONE);
                pkResultAnimRoot.setVisibility(View.GONE);
                leftWinImg.setVisibility(View.VISIBLE);
            }, 2000L);
        }
    }

    /**
     * Mirror of showLeftResult for the right side.
     */
    private void showRightResult() {
        pkResultAnimRoot.setVisibility(View.VISIBLE);
        pkThreeResultAnimRoot.setVisibility(View.GONE);

        leftResultWin.setVisibility(View.GONE);
        rightResultWin.setVisibility(View.VISIBLE);

        leftResultMask.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
        rightResultMask.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        resultADraw.setVisibility(View.GONE);
        if (pkInfo.type == 2 && rightPlayer.streakWin > 0) {
            streakOnceAnimation(rightResultWinSvga, rightPlayer.streakWin);
            if (roomInfo != null && rightPlayer.userId == roomInfo.getUserId() && pkType == 2) {
                playWinSound();
            }
        } else {
            mainHandler.postDelayed(() -> {
                resultBgAnim = (AnimationDrawable) rightResultWinBg.getDrawable();
                if (resultBgAnim != null) {
                    resultBgAnim.start();
                }
            }, 1000L);

            resultWinImgAnim = (AnimationDrawable) rightResultWinImg.getDrawable();
            if (resultWinImgAnim != null) {
                resultWinImgAnim.start();
            }
            // stop pk result animation after 2s
            mainHandler.postDelayed(() -> {
                pkCountDownRoot.setVisibility(View.GONE);
                pkResultAnimRoot.setVisibility(View.GONE);
                rightWinImg.setVisibility(View.VISIBLE);
            }, 2000L);
        }
    }

    /**
     * Dims both sides. pkInfo.type 2 plays the downloaded draw animation. Other types show the
     * static draw image, and the countdown root is hidden after 5 seconds.
     */
    private void showDrawResult() {
        pkThreeResultAnimRoot.setVisibility(View.GONE);
        leftResultWin.setVisibility(View.GONE);
        rightResultWin.setVisibility(View.GONE);

        leftResultMask.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
        rightResultMask.setBackgroundColor(context.getResources().getColor(R.color.kk_7f000000));
        if (pkInfo.type == 2) {
            playDrawAnimation(resultDrawSvga);
        } else {
            resultADraw.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(() -> pkCountDownRoot.setVisibility(View.GONE), 5000L);
        }
    }

    /**
     * compute pk result
     */
    public void computeResult() {
        // Starts as draw and stays draw when the players needed for the current state are missing.
        result = PkResult.draw;
        if (pkState == 3) { //三人PK
            if (landlord != null && firstFarmer != null && secondFarmer != null) {
                // The landlord wins ties. Example: 300 against farmers at 200 + 100 is a left win,
                // and 299 is a right win.
                if (landlord.score >= firstFarmer.score + secondFarmer.score) { //地主得分高于或等于农民得分之和
                    result = PkResult.leftWin;
                } else {
                    result = PkResult.rightWin;
                }
            }
        } else if (leftPlayer != null && rightPlayer != null) {
            if (leftPlayer.score > rightPlayer.score) {
                result = PkResult.leftWin;
            } else if (leftPlayer.score < rightPlayer.score) {
                result = PkResult.rightWin;
            } else {
                result = PkResult.draw;
            }
        }
    }

    /**
     * show pk result animation
     */
    protected void showResult() {
        // Resets every result view to hidden, then shows the computed outcome. Outside pkState 2
        // the centre icon is hidden and reset, while pkState 2 keeps it shown. Two-sided wins in
        // pkType 2 add one to the winner's streak first, so the streak shown includes this win.
        // pkState 3 never shows a draw.
        pkResultRoot.setVisibility(View.VISIBLE);
        if (pkState != 2) {
            pkCenterIconBg.setVisibility(View.GONE);
            centerIcon.setVisibility(View.GONE);
            resetCenterIcon();
        }

        leftWinImg.setVisibility(View.GONE);
        rightWinImg.setVisibility(View.GONE);
        resultADraw.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the SVGA views laid out while their animations load.
        leftResultWinSvga.setVisibility(View.INVISIBLE);
        rightResultWinSvga.setVisibility(View.INVISIBLE);
        resultDrawSvga.setVisibility(View.INVISIBLE);

        computeResult();
        if (pkState == 3) { //三人PK
            if (result == PkResult.leftWin) {
                playLeftWinAnimation();
            } else {
                playRightWinAnimation();
            }
        } else if (leftPlayer != null && rightPlayer != null) {
            if (result == PkResult.leftWin) {
                if (pkType == 2) {
                    leftPlayer.streakWin++;
                }
                showLeftResult();
            } else if (result == PkResult.rightWin) {
                if (pkType == 2) {
                    rightPlayer.streakWin++;
                }
                showRightResult();
            } else {
                showDrawResult();
            }
        }
    }

    /**
     * Plays the draw SVGA from resultAnimUrl. When neither the URL nor its text is known, the
     * animation config is fetched first. A malformed stored text only prints the exception.
     */
    private void playDrawAnimation(SVGAImageView svga) {
        if (svga != null) {
            if (resultAnimUrl == null) {
                if (TextUtils.isEmpty(resultAnimUrlText)) {
                    fetchPkAnimation(() -> loadSvgaAnimation(svga));
                } else {
                    try {
                        resultAnimUrl = new URL(resultAnimUrlText);
                        loadSvgaAnimation(svga);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                loadSvgaAnimation(svga);
            }
        }
    }

    /**
     * Decodes the 12 streak bitmaps on first use (digits 0 to 9, then the two suffix images), then
     * plays the streak SVGA. As with the draw, the URL comes from the stored text or from a config
     * fetch. A malformed URL hides the result roots.
     */
    private void streakOnceAnimation(SVGAImageView svga, int streakWin) {
        if (svga != null) {
            if (streakBitmaps == null) {
                streakBitmaps = new ArrayList<>();
            }
            // digits 0-9 followed by the two suffix images
            if (streakBitmaps.size() < 12) {
                // Fills only the missing tail, so a partly filled list is completed in order
                // without duplicates.
                for (int i = 0; i < 12; i++) {
                    if (streakBitmaps.size() < i + 1) {
                        if (i < 10) {
                            streakBitmaps.add(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableResId("kk_pk_streak_win_" + i)));
                        } else if (i == 10) {
                            streakBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.kk_pk_streak_win_lian));
                        } else {
                            streakBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.kk_pk_streak_win_shen));
                        }
                    }
                }
            }

            if (streakAnimUrl == null) {
                if (TextUtils.isEmpty(streakAnimUrlText)) {
                    fetchPkAnimation(() -> applyStreakAnimation(svga, streakWin));
                } else {
                    try {
                        streakAnimUrl = new URL(streakAnimUrlText);
                        applyStreakAnimation(svga, streakWin);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        pkCountDownRoot.setVisibility(View.GONE);
                        pkResultAnimRoot.setVisibility(View.GONE);
                    }
                }
            } else {
                applyStreakAnimation(svga, streakWin);
            }
        }
    }

    /**
     * Requests the PK animation config. From the first item, icon becomes the streak URL and
     * author the result URL. The callback runs only after both parse. A failed request, another
     * response type or a malformed URL hides the countdown and result roots instead.
     */
    private void fetchPkAnimation(PkLoadCallback callback) {
        TaskQueue.getInstance().add(new HttpRequestTask("pkanimation", response -> {
            if (response instanceof ConfigInfoParser) {
                if (response.isSuccess()) {
                    ItemGroup group = ((ConfigInfoParser) response).configInfo;
                    if (group != null) {
                        List items = group.items;
                        if (items != null && items.size() > 0) {
                            ResourceItem item = (ResourceItem) items.get(0);
                            if (item != null) {
                                streakAnimUrlText = item.icon;
                                resultAnimUrlText = item.author;
                                try {
                                    streakAnimUrl = new URL(streakAnimUrlText);
                                    resultAnimUrl = new URL(resultAnimUrlText);
                                    if (callback != null) {
                                        callback.onLoaded();
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    pkCountDownRoot.setVisibility(View.GONE);
                                    pkResultAnimRoot.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    pkCountDownRoot.setVisibility(View.GONE);
                    pkResultAnimRoot.setVisibility(View.GONE);
                }
            } else {
                pkCountDownRoot.setVisibility(View.GONE);
                pkResultAnimRoot.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Parses the result animation with a parser created once. The drawable is attached and started
     * only if the view is not already animating, so a repeated result does not restart a running
     * one. Parse errors are ignored.
     */
    private void loadSvgaAnimation(SVGAImageView drawSvgaImg) {
        if (resultParser == null) {
            resultParser = new SVGAParser(context);
        }
        resultParser.parse(resultAnimUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                if (videoItem != null) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    if (drawSvgaImg != null && !drawSvgaImg.isAnimating()) {
                        drawSvgaImg.setVisibility(View.VISIBLE);
                        drawSvgaImg.setImageDrawable(drawable);
                        drawSvgaImg.startAnimation();
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Parses the streak animation and swaps digit and suffix bitmaps into its layers before
     * playing. It needs all 12 bitmaps and all 5 layer names, otherwise nothing plays.
     */
    private void applyStreakAnimation(SVGAImageView streakSvgaImg, int streakWin) {
        if (streakParser == null) {
            streakParser = new SVGAParser(context);
        }
        streakParser.parse(streakAnimUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                if (videoItem != null && streakBitmaps != null && streakBitmaps.size() == 12 && streakLayerNames != null
                        && streakLayerNames.length == 5) {
                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                    // more than three digits is shown as 999
                    if (streakWin > 999) {
                        // Counts above 999 show 9, 9, 9 plus both suffixes across all five layers.
                        dynamicEntity.setDynamicImage(streakBitmaps.get(9), streakLayerNames[0]);
                        dynamicEntity.setDynamicImage(streakBitmaps.get(9), streakLayerNames[1]);
                        dynamicEntity.setDynamicImage(streakBitmaps.get(9), streakLayerNames[2]);
                        dynamicEntity.setDynamicImage(streakBitmaps.get(10), streakLayerNames[3]);
                        dynamicEntity.setDynamicImage(streakBitmaps.get(11), streakLayerNames[4]);
                    } else if (streakWin > 0) {
                        // One digit uses layers two to four. Example: 7 puts digit 7 in win2 and
                        // the suffixes in win3 and win4.
                        if (streakWin < 10) {
                            dynamicEntity.setDynamicImage(streakBitmaps.get(streakWin % 10), streakLayerNames[1]);
                            dynamicEntity.setDynamicImage(streakBitmaps.get(10), streakLayerNames[2]);
                            dynamicEntity.setDynamicImage(streakBitmaps.get(11), streakLayerNames[3]);
                        } else {
                            // Two or three digits are placed right to left from win3, with
                            // suffixes in win4 and win5. Example: 345 puts 5 in win3, 4 in win2
                            // and 3 in win1; 42 leaves win1 unset.
                            dynamicEntity.setDynamicImage(streakBitmaps.get(streakWin % 10), streakLayerNames[2]);
                            if (streakWin / 10 > 0) {
                                dynamicEntity.setDynamicImage(streakBitmaps.get(streakWin / 10 % 10), streakLayerNames[1]);
                                if (streakWin / 100 > 0) {
                                    dynamicEntity.setDynamicImage(streakBitmaps.get(streakWin / 100), streakLayerNames[0]);
                                }
                            }
                            dynamicEntity.setDynamicImage(streakBitmaps.get(10), streakLayerNames[3]);
                            dynamicEntity.setDynamicImage(streakBitmaps.get(11), streakLayerNames[4]);
                        }
                    } else {
                        // Zero or negative counts show digit 0 followed by the suffixes, as a
                        // single digit would.
                        dynamicEntity.setDynamicImage(streakBitmaps.get(0), streakLayerNames[1]);
                        dynamicEntity.setDynamicImage(streakBitmaps.get(10), streakLayerNames[2]);
                        dynamicEntity.setDynamicImage(streakBitmaps.get(11), streakLayerNames[3]);
                    }
                    if (streakSvgaImg != null && !streakSvgaImg.isAnimating()) {
                        streakSvgaImg.setVisibility(View.VISIBLE);
                        streakSvgaImg.setImageDrawable(drawable);
                        streakSvgaImg.startAnimation();
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Plays the downloaded win sound. The player and URI are created once. 3 is the stream type
     * constant AudioManager.STREAM_MUSIC, and the sound does not loop.
     */
    private void playWinSound() {
        if (winPlayer == null) {
            winPlayer = new AsyncPlayer(null);
        }
        if (winVoiceUri == null) {
            winVoiceUri = Uri.parse(ResourceDownloadManager.getInstance().getPkVoicePath() + "winvoice.mp3");
        }
        winPlayer.play(context, winVoiceUri, false, 3);
    }

    /**
     * Adds a fan to the matching player's fan list for this PK. A fan already in the list (by
     * equals) is moved to the end, and a new one is appended. An open ranking popup is refreshed.
     * The list edits are posted to the main thread.
     */
    @Override
    public void onSeatAction(PkFansParser fansInfo) {
        synchronized (scoreLock) {
            if (fansInfo == null) {
                return;
            }
            long pkId = fansInfo.pkId;
            long userId = fansInfo.pkUserId;
            UserItem user = fansInfo.newFansInfo;
            if (user != null && this.pkId == pkId) {
                runOnMainThread(() -> {
                    if (leftPlayer != null && leftPlayer.userId == userId) {
                        if (leftPlayer.fans == null) {
                            leftPlayer.fans = new ArrayList<>();
                        }
                        if (leftPlayer.fans.size() == 0) {
                            leftPlayer.fans.add(user);
                        } else if (leftPlayer.fans.contains(user)) {
                            leftPlayer.fans.remove(user);
                            leftPlayer.fans.add(user);
                        } else {
                            leftPlayer.fans.add(user);
                        }
                    }
                    if (rightPlayer != null && rightPlayer.userId == userId) {
                        if (rightPlayer.fans == null) {
                            rightPlayer.fans = new ArrayList<>();
                        }
                        if (rightPlayer.fans.size() == 0) {
                            rightPlayer.fans.add(user);
                        } else if (rightPlayer.fans.contains(user)) {
                            rightPlayer.fans.remove(user);
                            rightPlayer.fans.add(user);
                        } else {
                            rightPlayer.fans.add(user);
                        }
                    }
                    if (pkRankPopup != null && pkRankPopup.isShowing()) {
                        pkRankPopup.setLeftPlayer(leftPlayer);
                        pkRankPopup.setRightPlayer(rightPlayer);
                        pkRankPopup.updateRank();
                    }
                });
            }
        }
    }

    /**
     * End-of-fight push carrying final scores. It starts the punishment timer from endTime,
     * applies the scores, and shows the result. Pushes within 1 second of the last accepted one
     * are dropped, even for a different PK.
     */
    @Override
    public void onSeatUsersUpdated(long pkId, ArrayList<Badge> members) {
        if (System.currentTimeMillis() - lastUpdateTime < 1000L) {
            return;
        }
        // Cleared before the pkId check, so live score pushes stop even when this event is for
        // another PK.
        happyMode = false;
        lastUpdateTime = System.currentTimeMillis();
        if (this.pkId == pkId && pkInfo != null && pkInfo.endTime > 0L) {
            runOnMainThread(() -> {
                if (callbacks != null) {
                    callbacks.refreshGiftPanel();
                }
                hideAllPkViews();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Example: endTime 30 gives a 30000ms timer whose ticks show the punishment label
                // and remaining time. Its end behaves like the refreshPkState punishment timer.
                long millis = pkInfo.endTime * 1000L;
                countDownTimer = new CountDownTimer(millis, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (pkState == 1 || pkState == 2 || pkState == 3) {
                            pkTime.setText(context.getString(R.string.kk_happy_pk_punishment) + " "
                                    + CommonUtil.formatDuration(millisUntilFinished / 1000L));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (pkState != 1 && pkState != 2 && pkState != 3) {
                            hideAllPkViews();
                        } else {
                            if (callbacks != null) {
                                if (pkState == 1) {
                                    pkState = 0;
                                    callbacks.onPkEnd(pkInfo);
                                } else if (pkState == 2) {
                                    pkState = 0;
                                    callbacks.onMultiPkEnd(pkInfo);
                                    hideCenterViews();
                                } else if (pkState == 3) {
                                    pkState = 0;
                                    callbacks.onTeamPkEnd(pkInfo);
                                }
                            }
                            pkState = 0;
                            pkRoundCounter.decrementAndGet();
                            hidePkLayout(false);
                        }
                    }
                };
                if (millis >= 1000L) {
                    countDownTimer.start();
                    if ((pkState == 1 || pkState == 2 || pkState == 3) && callbacks != null) {
                        callbacks.setLastRoomId(millis);
                    }
                }
                if (pkState == 0) {
                    pkTime.setText(context.getString(R.string.kk_pk_end));
                }
                // Scores go in before showResult, so computeResult judges the final totals.
                updatePlayers(members);
                showResult();
            });
        }
    }

    /**
     * 更新得分情况。
     */
    private void updatePlayers(ArrayList<Badge> members) {
        // Copies scores from members onto the matching slots by userId. Unmatched members are
        // skipped, and an empty or null list changes nothing.
        if (members == null || members.size() == 0) {
            return;
        }
        for (Badge pos : members) {
            if (pos != null) {
                if (pkState == 3) {
                    if (landlord != null && pos.userId == landlord.userId) {
                        landlord.score = pos.score;
                    } else if (firstFarmer != null && pos.userId == firstFarmer.userId) {
                        firstFarmer.score = pos.score;
                    } else if (secondFarmer != null && pos.userId == secondFarmer.userId) {
                        secondFarmer.score = pos.score;
                    }
                } else {
                    if (leftPlayer != null && pos.userId == leftPlayer.userId) {
                        leftPlayer.score = pos.score;
                    } else if (rightPlayer != null && pos.userId == rightPlayer.userId) {
                        rightPlayer.score = pos.score;
                    }
                }
            }
        }
    }

    /**
     * Live score push, used only in happy mode. A side's score rises only when the pushed total is
     * higher, and the gain is played as a star effect on that side. The farmers' gains play on the
     * right. The bars are then redrawn.
     */
    @Override
    public void onSeatStateUpdated(PkStatusParser parser) {
        if (parser == null || !happyMode) {
            return;
        }
        if (pkState == 3) {
            if (landlord != null && firstFarmer != null && secondFarmer != null) {
                // Example: landlord at 100 with pkTotal 130 plays +30 and stores 130. A push of
                // 120 afterwards is ignored.
                if (parser.userId == landlord.userId && parser.pkTotal > landlord.score) {
                    playLeftScoreEffect(parser.pkTotal - landlord.score);
                    landlord.score = parser.pkTotal;
                }
                if (parser.userId == firstFarmer.userId && parser.pkTotal > firstFarmer.score) {
                    playRightScoreEffect(parser.pkTotal - firstFarmer.score);
                    firstFarmer.score = parser.pkTotal;
                }
                if (parser.userId == secondFarmer.userId && parser.pkTotal > secondFarmer.score) {
                    playRightScoreEffect(parser.pkTotal - secondFarmer.score);
                    secondFarmer.score = parser.pkTotal;
                }
            }
        } else if (leftPlayer != null && rightPlayer != null) {
            if (parser.userId == leftPlayer.userId && parser.pkTotal > leftPlayer.score) {
                playLeftScoreEffect(parser.pkTotal - leftPlayer.score);
                leftPlayer.score = parser.pkTotal;
            }
            if (parser.userId == rightPlayer.userId && parser.pkTotal > rightPlayer.score) {
                playRightScoreEffect(parser.pkTotal - rightPlayer.score);
                rightPlayer.score = parser.pkTotal;
            }
        }
        runOnMainThread(() -> updateScoreBars());
    }

    /**
     * 10010510: the totals of this PK's two sides, the source's on the left as the current room's
     * side is.
     */
    @Override
    public void onThreeIntEvent(int sourcePkTotal, int pkId, int targetPkTotal) {
        // Overwrites both totals directly, even downward, with no star effect, then redraws the
        // bars.
        if (this.pkId == pkId && leftPlayer != null && rightPlayer != null) {
            leftPlayer.score = sourcePkTotal;
            rightPlayer.score = targetPkTotal;
            runOnMainThread(() -> updateScoreBars());
        }
    }

    @Override
    public void onListIndexChanged(int index) {

    }

    @Override
    public void onSelectionChanged(int index) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPanelChanged(RoomInfo pkInfo) {

    }

    /**
     * End-of-PK push. It fires the end callback for the state and reports through
     * onPrivilegeChecked whether the winner id matches: the room user in pkState 1, the landlord
     * in pkState 3. It then resets the state, decrements the round, hides the layout and cancels
     * the timer.
     */
    @Override
    public void onSeatPairUpdated(long pkId, long pkWinRoomId) {
        if (this.pkId == pkId) {
            runOnMainThread(() -> {
                if (callbacks != null) {
                    if (pkState == 1) {
                        pkState = 0;
                        callbacks.onPkEnd(pkInfo);
                        // A winner id of 0 or less skips the privilege report.
                        if (pkWinRoomId > 0L && roomInfo != null && callbacks != null) {
                            if (pkWinRoomId == roomInfo.getUserId()) {
                                callbacks.onPrivilegeChecked(true, 1, false);
                            } else {
                                callbacks.onPrivilegeChecked(false, 1, false);
                            }
                        }
                    } else if (pkState == 2) {
                        pkState = 0;
                        callbacks.onMultiPkEnd(pkInfo);
                        hideCenterViews();
                    } else if (pkState == 3) {
                        pkState = 0;
                        callbacks.onTeamPkEnd(pkInfo);
                        if (pkWinRoomId > 0L && callbacks != null) {
                            if (landlord != null && pkWinRoomId == landlord.userId) {
                                callbacks.onPrivilegeChecked(true, 3, true);
                            } else {
                                callbacks.onPrivilegeChecked(false, 3, false);
                            }
                        }
                    }
                }

                pkState = 0;
                pkRoundCounter.decrementAndGet();
                hidePkLayout(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            });
        }
    }

    /**
     * Rank change push, used only in pkState 1 and 2. The code reads startTime and endTime as user
     * ids, width and height as their new rank levels, and x and y as their score changes. Each
     * matching side gets its new level, a floating score, and an updated badge.
     */
    @Override
    public void onSeatInfoUpdated(Range msg) {
        if (msg != null) {
            runOnMainThread(() -> {
                if (pkState == 1 || pkState == 2) {
                    if (leftPlayer != null) {
                        if (leftPlayer.userId == msg.startTime) {
                            leftPlayer.rankLevel = msg.width;
                            showRankScoreChange(true, msg.x);
                        }
                        if (leftPlayer.userId == msg.endTime) {
                            leftPlayer.rankLevel = msg.height;
                            showRankScoreChange(true, msg.y);
                        }
                        if (leftPlayer.rankLevel > 0) {
                            leftPkRankDanImg.setVisibility(View.VISIBLE);
                            leftPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(leftPlayer.rankLevel, 1));
                            if (callbacks != null) {
                                callbacks.onVisibilityChanged(View.VISIBLE);
                            }
                        } else {
                            leftPkRankDanImg.setVisibility(View.GONE);
                            if (callbacks != null) {
                                callbacks.onVisibilityChanged(View.GONE);
                            }
                        }
                    }

                    if (rightPlayer != null) {
                        if (rightPlayer.userId == msg.startTime) {
                            rightPlayer.rankLevel = msg.width;
                            showRankScoreChange(false, msg.x);
                        }
                        if (rightPlayer.userId == msg.endTime) {
                            rightPlayer.rankLevel = msg.height;
                            showRankScoreChange(false, msg.y);
                        }
                        if (rightPlayer.rankLevel > 0) {
                            rightPkRankDanImg.setVisibility(View.VISIBLE);
                            rightPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(rightPlayer.rankLevel, 1));
                        } else {
                            rightPkRankDanImg.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replays the online-state update that onSeatLocked parked, once the covers have been
     * scheduled. Then clears it.
     */
    private void checkThreePKHostOnlineState() {
        Logger.info(TAG, "checkThreePKHostOnlineState mRunAfterPkInfo = " + pendingOnlineStateAction);
        if (pendingOnlineStateAction != null) {
            pendingOnlineStateAction.invoke();
            pendingOnlineStateAction = null;
        }
    }

    /**
     * Host online-state push. Only states 1 and 2 with a positive pkId are handled. It applies now
     * if the centre user's cover already exists, and otherwise parks the update for
     * checkThreePKHostOnlineState.
     */
    @Override
    public void onSeatLocked(long pkId, int state) {
        Logger.info(TAG, "onThreePKHostOnlineState pkId = " + pkId + " state = " + state + " pkInfo = " + pkInfo);
        if (pkId > 0L && (state == 1 || state == 2)) {
            if (pkInfo != null && pkInfo.getCenterUser() != null && coverManager != null && coverManager.containsUser(pkInfo.getCenterUser().userId)) {
                updateThreePKHostOnlineState(pkId, state);
            } else {
                pendingOnlineStateAction = () -> updateThreePKHostOnlineState(pkId, state);
            }
        }
    }

    /**
     * Applies only in pkState 2 to the same PK: state 2 shows the centre user's offline background
     * and state 1 hides it.
     */
    private void updateThreePKHostOnlineState(long pkId, int state) {
        Logger.info(TAG, "updateThreePKHostOnlineState pkId = " + pkId + " state = " + state);
        if (isStateTwo() && pkId > 0L && pkInfo != null && pkInfo.ownerId == pkId && pkInfo.getCenterUser() != null && (state == 1 || state == 2)) {
            runOnMainThread(() -> {
                if (coverManager != null) {
                    if (state == 2) {
                        coverManager.setOfflineBgVisible(pkInfo.getCenterUser().userId, true);
                    } else if (state == 1) {
                        coverManager.setOfflineBgVisible(pkInfo.getCenterUser().userId, false);
                    }
                }
            });
        }
    }

    // 更新分数
    private void showRankScoreChange(boolean self, int score) {
        // Floats a rank score change over its side. Non-negative values start at the bottom and
        // drift up; 0 shows as "0" and 12 as "+12". Negative values such as -5 start at the top in
        // the other colour and drift down.
        if (pkRankScoreLayout != null) {
            int color = score >= 0 ? ContextCompat.getColor(context, R.color.kk_ff578d)
                    : ContextCompat.getColor(context, R.color.kk_71ffdf);
            final StrokeTextView textView = new StrokeTextView(context, color, ContextCompat.getColor(context, R.color.kk_ffffff));
            textView.setTextSize(20.0F);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = CommonUtil.dpToPx(25.0F);
            if (self) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.leftMargin = CommonUtil.dpToPx(5.0F);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.rightMargin = CommonUtil.dpToPx(5.0F);
            }
            if (score >= 0) {
                if (score == 0) {
                    textView.setText(String.valueOf(score));
                } else {
                    textView.setText("+" + String.valueOf(score));
                }
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                textView.setText(String.valueOf(score));
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            textView.setLayoutParams(lp);
            pkRankScoreLayout.addView(textView);
            // Keyframes 0, 1, 2 over 1000ms put value 1 at 500ms. The first half pulses the scale
            // to 1.5 at 250ms and back to 1. The second half moves the text 30dp and fades it out
            // during the last 250ms.
            final ValueAnimator va = ValueAnimator.ofFloat(0.0F, 1.0F, 2.0F);
            va.setDuration(1000L);
            va.start();
            va.addUpdateListener(valueAnimator -> {
                float value = (Float) valueAnimator.getAnimatedValue();
                if (value < 1.0F) {
                    if (value < 0.5F) {
                        textView.setScaleX(1.0F + value);
                        textView.setScaleY(value + 1.0F);
                    } else {
                        textView.setScaleX(2.0F - value);
                        textView.setScaleY(2.0F - value);
                    }
                } else {
                    if (score >= 0) {
                        textView.setTranslationY(-(value - 1.0F) * CommonUtil.dpToPx(30.0F));
                    } else {
                        textView.setTranslationY((value - 1.0F) * CommonUtil.dpToPx(30.0F));
                    }
                    if (value - 1.0F > 0.5) {
                        textView.setAlpha((2.0F - value) * 2.0F);
                    }
                }
            });
            // The text view is removed when the animation ends, so repeated changes do not pile
            // up.
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pkRankScoreLayout.removeView(textView);
                }
            });
        }
    }

    public void dismissPkPopup() {
        if (pkRankPopup != null && pkRankPopup.isShowing()) {
            pkRankPopup.dismiss();
        }
    }

    /**
     * Closes the punishment selection dialog if it is showing, and keeps the builder for reuse.
     */
    public void dismissGuideLayer() {
        if (punishmentBuilder != null && punishmentBuilder.isShowing()) {
            punishmentBuilder.dismiss();
        }
    }

    /**
     * Final teardown. It resets the mode flags, clears the three result SVGAs, releases the
     * animators, popups, dialog and cover manager, and drops the parsed frame config so it is read
     * again when next needed.
     */
    @Override
    public void destroy() {
        super.destroy();
        lastUpdateTime = 0L;
        happyMode = false;
        paused = false;
        result = PkResult.draw;
        pkType = -1;

        CloseUtil.ifNotNull(leftResultWinSvga, svgaCleaner);
        CloseUtil.ifNotNull(rightResultWinSvga, svgaCleaner);
        CloseUtil.ifNotNull(resultDrawSvga, svgaCleaner);

        if (countdownAnimator != null) {
            countdownAnimator.release();
            countdownAnimator = null;
        }
        if (starAnimation != null) {
            starAnimation.release();
        }
        if (pop.isShowing()) {
            pop.dismissPopup();
        }
        if (punishmentBuilder != null) {
            punishmentBuilder.dismiss();
            punishmentBuilder = null;
        }
        if (coverManager != null) {
            coverManager.release();
            coverManager = null;
        }
        pkState = 0;
        pkWidthBase = 50;
        pkRoundCounter.set(0);
        pkInfo = null;

        // pkState is already 0, so onFinish of a punishment timer only clears the result views and
        // fires no end callback. A countdown timer's onFinish does nothing.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (pkRankPopup != null) {
            dismissPkPopup();
            pkRankPopup = null;
        }
        if (pkInfoRefresh != null) {
            pkInfoRefresh = null;
        }
        pendingStartAction = null;
        pendingPunishmentAction = null;
        if (centerIconAnimator != null) {
            centerIconAnimator.release();
        }
        if (centerScaleAnimator != null) {
            centerScaleAnimator.cancel();
        }
        configCount = 0;
        configParts = null;
        frameDuration = 0;
        frameDurations = null;
        framePaths = null;
    }

    /**
     * Stores the room data and replays a refresh parked until now, so sides can be chosen by
     * current user. The room mode then comes from roomInfo and decides between the video and audio
     * top layouts.
     */
    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        this.roomInfo = roomInfo;
        if (starAnimation != null) {
            starAnimation.reset();
        }
        if (punishmentBuilder != null) {
            punishmentBuilder.dismiss();
        }
        if (pkInfoRefresh != null) {
            pkInfoRefresh.invoke();
            pkInfoRefresh = null;
        }
        roomMode = this.roomInfo.getRoomMode();
        updateRoomTypeForPk();
    }

    /**
     * Modes other than 17 and 14 show the video top layout and rank score layer. Modes 17 and 14
     * show the audio top layout and hide the covers and rank score layer. The return value tells
     * updateTopLayout to skip the video tiles.
     */
    private boolean updateRoomTypeForPk() {
        boolean isAudioPk;
        if (roomMode != 17 && roomMode != 14) {
            CloseUtil.ifNotNull(pkTopLayout, layout -> runOnMainThread(() -> layout.setVisibility(View.VISIBLE)));
            CloseUtil.ifNotNull(pkTopAudioLayout, layout -> runOnMainThread(() -> layout.setVisibility(View.GONE)));
            CloseUtil.ifNotNull(pkRankScoreLayout, layout -> runOnMainThread(() -> pkRankScoreLayout.setVisibility(View.VISIBLE)));
            isAudioPk = false;
        } else {
            CloseUtil.ifNotNull(pkTopLayout, layout -> runOnMainThread(() -> layout.setVisibility(View.GONE)));
            CloseUtil.ifNotNull(pkTopAudioLayout, layout -> runOnMainThread(() -> layout.setVisibility(View.VISIBLE)));
            CloseUtil.ifNotNull(coverManager, manager -> manager.hideCoverLayout());
            CloseUtil.ifNotNull(pkRankScoreLayout, layout -> runOnMainThread(() -> pkRankScoreLayout.setVisibility(View.GONE)));
            isAudioPk = true;
        }
        return isAudioPk;
    }

    /**
     * Reset when the room is detached. It clears the PK state, layout, seats, heads, handler
     * messages, timers, popups and parked work, while the view objects stay bound for the next
     * room.
     */
    @Override
    public void onDetach() {
        Logger.info(TAG, "beforeNewRoom");
        lastUpdateTime = 0L;
        happyMode = false;
        paused = false;
        pkState = 0;
        hideCenterViews();
        pkType = -1;
        result = PkResult.draw;
        pkWidthBase = 50;
        // Reapplies the base area now that pkState is 0.
        updateLayoutParams();
        pkRoundCounter.set(0);
        clearPKPos();
        hidePkLayout(false);
        pkInfo = null;
        leftHead.setImageDrawable(null);
        rightHead.setImageDrawable(null);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (countdownAnimator != null) {
            countdownAnimator.release();
            countdownAnimator = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pkRankPopup != null) {
            dismissPkPopup();
            pkRankPopup = null;
        }
        if (pkInfoRefresh != null) {
            pkInfoRefresh = null;
        }
        pendingStartAction = null;
        pendingPunishmentAction = null;
        if (centerIconAnimator != null) {
            centerIconAnimator.release();
        }
        if (centerScaleAnimator != null) {
            centerScaleAnimator.cancel();
        }
    }

    @Override
    public void onAttach() {
    }

    /**
     * Passes user info updates to the ranking popup while it is showing.
     */
    @Override
    public void onUpdate() {
        if (pkRankPopup != null && pkRankPopup.isShowing()) {
            pkRankPopup.updateUserInfo();
        }
    }

    @Override
    public void onStop() {

    }

    /**
     * Same reset as onDetach on room exit, and it also closes any room popup.
     */
    @Override
    public void onExitRoom() {
        Logger.info(TAG, "onExitRoom");
        lastUpdateTime = 0L;
        happyMode = false;
        paused = false;
        pkState = 0;
        pkType = -1;
        result = PkResult.draw;
        pkWidthBase = 50;
        pkRoundCounter.set(0);
        clearPKPos();
        hidePkLayout(false);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pkInfo = null;
        if (countdownAnimator != null) {
            countdownAnimator.release();
            countdownAnimator = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pop.isShowing()) {
            pop.dismissPopup();
        }
        if (pkRankPopup != null) {
            dismissPkPopup();
            pkRankPopup = null;
        }
        if (pkInfoRefresh != null) {
            pkInfoRefresh = null;
        }
        pendingStartAction = null;
        pendingPunishmentAction = null;
        if (centerIconAnimator != null) {
            centerIconAnimator.release();
        }
        if (centerScaleAnimator != null) {
            centerScaleAnimator.cancel();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPageIndexChanged(int state) {

    }

    /**
     * Records visibility for the PK-begin toast in refreshPkState.
     */
    @Override
    public void onVisibilityChanged(boolean show) {
        super.onVisibilityChanged(show);
        visibleFlag = show;
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    /**
     * Updates the attention label of whichever tile shows the user whose follow state changed. The
     * first matching slot wins, so the landlord and farmers are checked only after the two-sided
     * players.
     */
    @Override
    public void onTimedVisibility(boolean followed, long userId) {
        if (pkRankPopup != null && pkRankPopup.isShowing()) {
            pkRankPopup.onFollowChanged(followed, userId);
        }
        if (leftPlayer != null && leftPlayer.userId == userId && pkTopLeftAttention != null) {
            if (followed) {
                pkTopLeftAttention.setVisibility(View.GONE);
            } else {
                pkTopLeftAttention.setVisibility(View.VISIBLE);
            }
        } else if (thirdPlayer != null && thirdPlayer.userId == userId && pkTopCenterAttention != null) {
            if (followed) {
                pkTopCenterAttention.setVisibility(View.GONE);
            } else {
                pkTopCenterAttention.setVisibility(View.VISIBLE);
            }
        } else if (rightPlayer != null && rightPlayer.userId == userId && pkTopRightAttention != null) {
            if (followed) {
                pkTopRightAttention.setVisibility(View.GONE);
            } else {
                pkTopRightAttention.setVisibility(View.VISIBLE);
            }
        } else if (landlord != null && landlord.userId == userId && pkTopLeftAttention != null) {
            if (followed) {
                pkTopLeftAttention.setVisibility(View.GONE);
            } else {
                pkTopLeftAttention.setVisibility(View.VISIBLE);
            }
        } else if (firstFarmer != null && firstFarmer.userId == userId && pkTopRightAttention != null) {
            if (followed) {
                pkTopRightAttention.setVisibility(View.GONE);
            } else {
                pkTopRightAttention.setVisibility(View.VISIBLE);
            }
        } else if (secondFarmer != null && secondFarmer.userId == userId && pkLeftTopAttention != null) {
            if (followed) {
                pkLeftTopAttention.setVisibility(View.GONE);
            } else {
                pkLeftTopAttention.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * First hide pauses the view. The layout is hidden with result state kept, at most once per
     * second, and the grab panel is hidden. Further hides while paused are ignored.
     */
    @Override
    public void onLayoutHidden(int reason) {
        super.onLayoutHidden(reason);
        if (!paused) {
            paused = true;
            if (System.currentTimeMillis() - lastPauseTime > 1000L) {
                lastPauseTime = System.currentTimeMillis();
                hidePkLayout(true);
            }
            hideGrabLandlordView();
        }
    }

    /**
     * Unpauses and shows the current round again without the player intro, and calls the grab hook
     * for pkType 1.
     */
    @Override
    public void onLayoutShown() {
        super.onLayoutShown();
        if (paused) {
            paused = false;
            lastPauseTime = 0L;
            showPkStart(false);
            if (pkType == 1) {
                onGrabStart();
            }
        }
    }

    @Override
    public void onItemNamed(long ownerId, String richOne) {
    }

    /**
     * Creates the punishment selection dialog once and shows the given items when it is not
     * already showing.
     */
    @Override
    public void onTagsUpdated(ArrayList<Tag> mic) {
        runOnMainThread(() -> {
            if (punishmentBuilder == null) {
                punishmentBuilder = new PunishmentSelectDialog.Builder(context, observer, mainHandler);
                punishmentBuilder.createDialog();
            }
            if (!punishmentBuilder.isShowing()) {
                punishmentBuilder.setItems(mic).show();
            }
        });
    }

    /**
     * Shows the punishment text now, or parks it until refreshPkState once both roomInfo and
     * pkInfo exist.
     */
    @Override
    public void onTextUpdated(long ownerId, String nickname, String punishment) {
        if (roomInfo != null && pkInfo != null) {
            showPunishmentText(punishment);
        } else {
            pendingPunishmentAction = () -> showPunishmentText(punishment);
        }
    }

    /**
     * Computes the result first, so the text and the host message go to the losing side with the
     * current scores. Then both are sent now, or parked like onTextUpdated.
     */
    @Override
    public void onTextChanged(long ownerId, String winnerName, String punishment) {
        computeResult();
        if (roomInfo != null && pkInfo != null) {
            sendResultToHost(ownerId, winnerName, punishment);
            showPunishmentText(punishment);
        } else {
            pendingPunishmentAction = () -> {
                sendResultToHost(ownerId, winnerName, punishment);
                showPunishmentText(punishment);
            };
        }
    }

    /**
     * A right win or a draw puts the text on the left.
     */
    private void showPunishmentText(String punishmentText) {
        runOnMainThread(() -> {
            if (punishmentText != null) {
                // the punishment is shown on the losing side
                if (result == PkResult.leftWin) {
                    rightPunishment.setText(punishmentText);
                    rightPunishment.setVisibility(View.VISIBLE);
                } else {
                    leftPunishment.setText(punishmentText);
                    leftPunishment.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Tells the host who must carry out the punishment. In pkState 3 a landlord win names both
     * farmers joined by a comma (for example "A,B") and a farmer win names the landlord. Other
     * states pass winnerName as given. Missing names skip the call.
     */
    private void sendResultToHost(long ownerId, String winnerName, String punishment) {
        if (callbacks != null) {
            if (pkState == 3) { //三人PK
                if (result == PkResult.leftWin) {
                    if (firstFarmer != null && secondFarmer != null && !TextUtils.isEmpty(firstFarmer.nickname)
                            && !TextUtils.isEmpty(secondFarmer.nickname)) {
                        callbacks.onOpenUrl(firstFarmer.nickname + "," + secondFarmer.nickname, punishment);
                    }
                } else if (landlord != null && !TextUtils.isEmpty(landlord.nickname)) {
                    callbacks.onOpenUrl(landlord.nickname, punishment);
                }
            } else {
                callbacks.onOpenUrl(winnerName, punishment);
            }
        }
    }

    /**
     * Builds the cover placement for the current players (left, right and top; or left, right-top
     * and right-bottom in pkState 3) and runs it now when the layout is 4:3. Otherwise
     * onSurfaceViewChanged runs it later.
     */
    private void showCover() {
        Logger.info(TAG, "showCover ");
        coverAction = () -> {
            if (pkState == 3) { //三人PK
                if (landlord != null) {
                    showCoverAt(landlord.userId, PkCoverManager.PkCoverSide.left);
                }
                if (firstFarmer != null) {
                    showCoverAt(firstFarmer.userId, PkCoverManager.PkCoverSide.rightTop);
                }
                if (secondFarmer != null) {
                    showCoverAt(secondFarmer.userId, PkCoverManager.PkCoverSide.rightBottom);
                }
            } else {
                if (leftPlayer != null) {
                    showCoverAt(leftPlayer.userId, PkCoverManager.PkCoverSide.left);
                }
                if (rightPlayer != null) {
                    showCoverAt(rightPlayer.userId, PkCoverManager.PkCoverSide.right);
                }
                if (pkState == 2 && thirdPlayer != null) {
                    showCoverAt(thirdPlayer.userId, PkCoverManager.PkCoverSide.top);
                }
            }
        };
        if (isPortraitLayout()) {
            coverAction.invoke();
            coverAction = null;
        }
    }

    /**
     * Shows one cover at the user's seat region. It is skipped when no PK is active or when either
     * manager is missing.
     */
    public void showCoverAt(long userId, PkCoverManager.PkCoverSide side) {
        if (pkState != 0 && userId >= 0L && coverManager != null && seatManager != null) {
            coverManager.showPKCover(Long.valueOf(userId), seatManager.getRegionFromUid(userId), side);
        }
    }

    /**
     * Registers a user's seat slot with the seat manager, and only while a PK state is set.
     */
    public void addPKPos(long userId, int pos) {
        Logger.info(TAG, "addPKPos userId = " + userId + " pos = " + pos + " pkType = " + pkState + " mRoomPKRegionManager = " + seatManager);
        if (seatManager != null && pkState != 0) {
            seatManager.addPkPos(userId, pos);
        }
    }

    /**
     * Clears all covers on the main thread and all seat slots, and drops parked cover and
     * online-state work, since they refer to the old seats.
     */
    public void clearPKPos() {
        Logger.info(TAG, "clearPKPos");
        runOnMainThread(() -> {
            if (coverManager != null) {
                coverManager.clearAll();
            }
        });
        if (seatManager != null) {
            seatManager.clearPkPos();
        }
        pendingOnlineStateAction = null;
        coverAction = null;
    }

    /**
     * Reapplies the area size and passes the given params to the cover manager so covers line up
     * with the video.
     */
    public void applyLayoutParams(RelativeLayout.LayoutParams param) {
        updateLayoutParams();
        if (coverManager != null) {
            coverManager.setLayout(param);
        }
    }

    /**
     * Continuation run after the animation config has loaded and both URLs have parsed.
     */
    private interface PkLoadCallback {
        void onLoaded();
    }

    /**
     * pk result
     */
    protected enum PkResult {
        leftWin,
        rightWin,
        draw
    }
}
