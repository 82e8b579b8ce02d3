/*
 * Abstract base for a live-room fragment: it builds the room's UI managers, routes their clicks
 * and socket events to the room action, and shows the room's own dialogs. onCreateView inflates
 * the root view once and keeps it. onActivityCreated then registers for HTTP results, builds the
 * managers in initManagers and refreshes rights. Many handlers cast getRoom() to MeshowRoomAction.
 * Socket events arrive through the listener built in getSocketHandler, and HTTP results arrive in
 * onResult. Those handlers share inBackground, roomActive, roomBean and mainHandler. Work that
 * needs roomBean waits in pendingTasks until onRoomInfoInited, and lifecycle calls are forwarded
 * to HoriManagerHub.
 */
package com.galmeto.meshow.room.UI.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.frame.model.IMUserUpdateModel;
import com.galmeto.complib.router.Router;
import com.galmeto.compservice.matchgame.bean.MatchGameStateBean;
import com.galmeto.compservice.meshowfragment.MeshowFragmentService;
import com.galmeto.compservice.meshowfragment.callback.MeshowFragmentCallback;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkbasiclib.ui.TitleBarListeners;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKGlobals;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.RoomAction;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.room.callback.DefaultRoomAction;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.flyway.BaseRunway;
import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.http.parser.DanmakuViewInfo;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.FollowStatusParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UnfollowReq;
import com.galmeto.kkcommon.sns.socket.GiftHitMessage;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.sns.socket.SocketMessageFormer;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.sns.socket.parser.UpgradeInfoParser;
import com.galmeto.kkcommon.sns.socket.parser.DialogParser;
import com.galmeto.kkcommon.sns.socket.parser.ChatMsgParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.ComboGiftAnimationParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.meshow.room.sns.parser.PublicHistoryParser;
import com.galmeto.kkcommon.sns.socket.parser.PkFansParser;
import com.galmeto.kkcommon.sns.socket.parser.LoginBlackParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomMemberParser;
import com.galmeto.kkcommon.sns.socket.parser.ContentParser;
import com.galmeto.kkcommon.sns.socket.parser.PictureListParser;
import com.galmeto.meshow.room.sns.parser.RoomLuckParser;
import com.galmeto.meshow.room.struct.RoomNoticeBean;
import com.galmeto.kkcommon.sns.socket.parser.RoomCountParser;
import com.galmeto.meshow.room.sns.parser.RoomEvent;
import com.galmeto.kkcommon.sns.socket.parser.TextContentParser;
import com.galmeto.kkcommon.sns.socket.parser.ChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStatusParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomStatusParser;
import com.galmeto.meshow.room.sns.parser.RoomIndexParser;
import com.galmeto.meshow.room.sns.parser.RoomSongParser;
import com.galmeto.kkcommon.struct.BalloonAnim;
import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.kkcommon.struct.FriendInfo;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.McsServer;
import com.galmeto.kkcommon.struct.MicUserInfo;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSvgaBean;
import com.galmeto.kkcommon.struct.Range;
import com.galmeto.kkcommon.struct.TopResourceInfo;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser;
import com.galmeto.kkcommon.sns.socket.parser.LeftMoneyParser;
import com.galmeto.kkcommon.sns.socket.parser.LeftMoneyParser2;
import com.galmeto.kkcommon.sns.socket.parser.PmcParser;
import com.galmeto.kkcommon.sns.socket.parser.StockGiftCountParser;
import com.galmeto.meshow.struct.CompositeKey;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.struct.Tag;
import com.galmeto.kkcommon.util.EnterFromManager;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.GiftRecordManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.hori.mgr.BannerManager;
import com.galmeto.meshow.room.UI.hori.mgr.DanmakuManager;
import com.galmeto.meshow.room.UI.hori.mgr.HoriChatLayer;
import com.galmeto.meshow.room.UI.hori.mgr.HoriInfoPanel;
import com.galmeto.meshow.room.UI.hori.mgr.HoriInputManager;
import com.galmeto.meshow.room.UI.hori.mgr.HoriInteractPanel;
import com.galmeto.meshow.room.UI.hori.mgr.HoriManagerHub;
import com.galmeto.meshow.room.UI.hori.mgr.HoriMessageManager;
import com.galmeto.meshow.room.UI.hori.mgr.HoriTabManager;
import com.galmeto.meshow.room.UI.hori.mgr.pop.DanmakuChatPop;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.ChatMessageHandler;
import com.galmeto.meshow.room.UI.vert.mgr.ContributionManager;
import com.galmeto.meshow.room.UI.vert.mgr.MatchManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomMenuManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupController;
import com.galmeto.meshow.room.UI.vert.mgr.RankPopupHolder;
import com.galmeto.meshow.room.UI.vert.mgr.NobilityAniController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RightsManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;
import com.galmeto.meshow.room.UI.vert.mgr.SceneManager;
import com.galmeto.meshow.room.UI.vert.mgr.SeatManager;
import com.galmeto.meshow.room.UI.vert.mgr.SidePanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.TabManager;
import com.galmeto.meshow.room.UI.vert.mgr.UserCardManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VideoManager;
import com.galmeto.meshow.room.UI.vert.mgr.WonderfulSceneManager;
import com.galmeto.meshow.room.UI.vert.mgr.view.SettingView;
import com.galmeto.meshow.room.UI.vert.mgr.view.VertSettingView;
import com.galmeto.meshow.room.breakingnews.payload.JsonNews;
import com.galmeto.meshow.room.chat.BaseChatItem;
import com.galmeto.meshow.room.chat.ChatLinkListener;
import com.galmeto.meshow.room.chat.GiftChatItem;
import com.galmeto.meshow.room.chat.HornChatItem;
import com.galmeto.meshow.room.BuyVipDialog.BuyVipDialogBuilder;
import com.galmeto.meshow.room.helper.RoomHelper;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.meshow.room.poplayout.UserCardPop;
import com.galmeto.meshow.room.sns.parser.RoomMemParser;
import com.galmeto.meshow.room.sns.parser.FirstRechargeParser;
import com.galmeto.kkcommon.sns.socket.parser.UserAmountParser;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.meshow.room.chat.PostContent;
import com.galmeto.meshow.room.sns.req.BuyVipReq;
import com.galmeto.meshow.room.sns.req.ModifyProfileReq;
import com.galmeto.meshow.room.sns.socket.RoomMessageBuilder;
import com.galmeto.meshow.room.sns.dispatch.RoomMessageHandler;
import com.galmeto.meshow.room.sns.dispatch.RoomMessageListener;
import com.galmeto.meshow.room.struct.SceneData;
import com.galmeto.meshow.room.struct.RedPacketBean;
import com.galmeto.meshow.room.struct.VipInviteInfo;
import com.galmeto.meshow.room.struct.RoomUserItem;
import com.galmeto.meshow.room.widget.SlipView;
import com.galmeto.meshow.struct.BoxWinResult;
import com.galmeto.meshow.struct.RecordBean;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.GuardInfo;
import com.galmeto.meshow.struct.NobilityAniBean;
import com.galmeto.meshow.struct.RoomActivityBean;
import com.galmeto.meshow.room.sns.parser.RoomFansParser;
import com.galmeto.meshow.struct.UserUpdateMoneyChangeBean;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;
import com.galmeto.meshow.room.helper.RoomUtils;

/**
 * T is the room manager type that subclasses create in createRoomManager. The class listens for
 * keyboard changes through onKeyboardShown and onKeyboardHide. As a ResultCallback it receives, in
 * onResult, the HTTP results for the key it registers in onActivityCreated.
 */
public abstract class BaseMeshowFragment<T extends LogoManager>
        extends BaseRoomFragment
        implements BaseActivity.KeyboardListener, ResultCallback<ResponseParser> {
    /**
     * Log tag shared by the listeners and dialogs of this class.
     */
    private static final String TAG8 = BaseMeshowFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. onRoomShow sets it, but only when this fragment
     * is the current room. onRoomHide, onDestroy and clearRoomForeground clear it.
     */
    private static boolean roomForeground = false;
    //头部主播信息
    protected HoriInfoPanel infoPanel;
    //底部互动面板
    protected HoriInteractPanel interactPanel;
    /**
     * Opened by the chat panel's onSidePanel, which checks it for null first because subclasses
     * may leave it unset.
     */
    protected SidePanelManager sidePanel;
    /**
     * Dismissed before a kick or mute is sent from the user card. createMessageManager passes the
     * reference it holds at that moment, so the message manager does not see a later assignment to
     * this field.
     */
    protected Dialog busyDialog;
    /**
     * Built in initManagers. It shows the text-content dialogs and toasts for the socket, but only
     * for the current room.
     */
    ChatMessageHandler chatMgr;
    /**
     * Shown from fragmentCallback.showMenu, the live panel's onMore and the gift bar's
     * onMoreClick. Each of these dereferences it, so they must not fire before initManagers.
     */
    RoomMenuManager menuMgr;
    /**
     * The red packets sent in the room: the popup to grab them.
     */
    protected RoomPopupController popupController;
    /**
     * Set by initSceneMgr when it swaps in a WonderfulSceneManager. The socket's onRefresh clears
     * it and rebuilds the scene manager on the main thread.
     */
    protected boolean needsSceneRefresh;
    /**
     * True once onCreateView hands back the kept rootView. onActivityCreated then skips the
     * one-time setup, so the managers and the HTTP registration are not created twice for the same
     * view.
     */
    private boolean viewReused;
    /**
     * Key returned by RequestDispatcher.registerForKey. onDestroy unregisters it and clears it, so
     * a second destroy does not unregister again.
     */
    private String httpListenerId;
    /**
     * Latest invite received from the socket. The dialog's buttons read it, and so does the
     * 10005010 branch of onResult.
     */
    private VipInviteInfo vipInviteInfo;
    /**
     * Created on first use and reused afterwards. Its content view is the single inflated
     * vipInviteView.
     */
    private Dialog vipInviteDialog;
    private View vipInviteView;
    /**
     * Built and reused the same way as vipInviteDialog. onRoomHide dismisses it if it is showing.
     */
    private Dialog programDialog;
    private View programView;
    private TabManager tabMgr;
    //聊天层
    private HoriChatLayer chatLayer;
    /**
     * Its touch handling is switched off, together with videoMgr's, while a slip is in progress or
     * a seat is open.
     */
    private SeatManager seatMgr;
    /**
     * Must exist before refreshRights runs, because refreshRights calls it without a null check.
     * onActivityCreated therefore calls initManagers before refreshRights.
     */
    private RightsManager rightsMgr;
    /**
     * refreshListener refreshes it, and setReady passes it the room info when it is not null.
     */
    private BannerManager bannerMgr;
    /**
     * Room id that handleNewRoomIntent last handled. It starts at 0, so the first intent for any
     * nonzero room counts as a change.
     */
    private long lastRoomId;
    /**
     * Replaced on every call to getSocketHandler, which also returns it.
     */
    protected MessageListener socketHandler;
    //外层view
    protected View rootView;
    /**
     * Null until onRoomInfoInited. Socket work that writes into it is deferred through
     * pendingTasks until then.
     */
    protected GiftListInfo roomBean;
    /**
     * Built in initLoadingDialog. Its text is changed before each use: buying a VIP and modifying
     * a nickname.
     */
    protected LoadingProgressDialog loadingDialog;
    //是否在后台
    protected boolean inBackground;
    /**
     * Set by handleNewRoomIntent to the current room id and passed to FollowReq as the room the
     * follow comes from.
     */
    protected long pendingRoomId;
    /**
     * setReady toggles it while the room stays ready and clears it when the room is not ready.
     */
    protected boolean needsRecreate;
    protected BuyVipDialogBuilder nicknameDialog;
    /**
     * Created first in initManagers by the subclass hook createRoomManager.
     */
    protected T roomMgr;
    protected ContributionManager contributionMgr;
    protected HoriMessageManager msgMgr;
    protected MatchManager matchMgr;
    protected VideoManager videoMgr;
    protected SceneManager sceneMgr;
    protected UserCardManager userCardMgr;
    //弹幕
    protected DanmakuManager danmakuMgr;
    // 输入面板
    protected HoriInputManager inputMgr;
    /**
     * Plays the nobility entrance animations that the room's socket announces.
     */
    protected NobilityAniController vipMgr;
    /**
     * Starts as "not a visitor". handleNewRoomIntent compares it with whether a token is present
     * to detect a login change, then stores the new state.
     */
    protected boolean allowsChat = !AppSettings.getInstance().isVisitor();
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment. Socket callbacks post their view work through it. onDestroy clears
     * it to null, which is why several posts check it first.
     */
    protected Handler mainHandler = new Handler();
    /**
     * Changed by the socket's member-list and state-change events, for the current user only. It
     * is passed to the user card when the card is shown.
     */
    protected boolean isSelfOnMic = false;
    /**
     * Set by the gift bar's danmaku switch. When it is off, gift messages from other senders are
     * not added to the chat, but the user's own gifts still are.
     */
    protected boolean danmakuEnabled = true;
    /**
     * Set while the room is live; see onRoomActive and onRoomIdle, which follow the room's live mode.
     */
    protected boolean roomActive;

    /**
     * Handed to the menu manager. Playing is allowed, as for the gift messages, only while the
     * room is live and the fragment is not in the background.
     */
    protected RoomCallbacks.StateChecker stateChecker = new RoomCallbacks.StateChecker() {
        // Stored only for the menu manager, which reads and writes it. Nothing in this class acts
        // on it.
        private boolean checking;

        @Override
        public boolean canPlay() {
            // For example, a paused fragment (inBackground true) cannot play, even while
            // roomActive is true.
            return !BaseMeshowFragment.this.inBackground && BaseMeshowFragment.this.roomActive;
        }

        @Override
        public boolean isChecking() {
            return checking;
        }

        @Override
        public void setChecking(boolean checking) {
            this.checking = checking;
        }
    };

    /**
     * Passed to the info panel and the scene managers. onSceneData is dropped while sceneMgr is
     * null.
     */
    protected RoomListeners.PlayerListener playerListener = new RoomListeners.PlayerListener() {
        @Override
        public void onPlayClick() {
            BaseMeshowFragment.this.onPlayerStatClick();
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onSceneData(SceneData data) {
            if (BaseMeshowFragment.this.sceneMgr != null) {
                BaseMeshowFragment.this.sceneMgr.setSceneData(data);
            }
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onShowIdChanged(long showId) {
        }
    };

    /**
     * Passed to the interact panel. When the panel is dismissed, the input panel is hidden as
     * well.
     */
    protected RoomListeners.UiListener uiListener = new RoomListeners.UiListener() {
        @Override
        public void onDismiss() {
            if (BaseMeshowFragment.this.inputMgr != null) {
                BaseMeshowFragment.this.inputMgr.hide();
            }
        }
    };

    /**
     * Handed to the rights manager. Requests to show or hide the video reach the room action only
     * for the current room.
     */
    protected RoomListeners.VideoChangeListener videoChangeListener = new RoomListeners.VideoChangeListener() {
        @Override
        public void onVideoChange(boolean bShow) {
            Logger.info(BaseMeshowFragment.TAG8, "=======onVideoChange bShow = " + bShow);
            if (BaseMeshowFragment.this.isCurrentRoom()) {
                if (bShow) {
                    ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).showVideo();
                } else {
                    ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).hideVideo();
                }
            }
        }

        @Override
        public void setFullScreen(boolean fullScreen) {
            VertGroupManager.getInstance().setFullScreen(fullScreen);
        }
    };

    /**
     * Closes the shared RoomPopup, but only if it is currently showing.
     */
    protected RoomListeners.DismissListener dismissListener = new RoomListeners.DismissListener() {
        @Override
        public void onDismiss() {
            if (BaseMeshowFragment.this.roomListener != null && BaseMeshowFragment.this.roomListener.isShowing()) {
                BaseMeshowFragment.this.roomListener.dismissPopup();
            }
        }

        @Override
        public void onShow() {
        }
    };

    /**
     * Default returned by createGameListener: no podium or game-info handling, never gaming, and
     * games reported as enabled.
     */
    protected RoomListeners.GameListener emptyListener = new RoomListeners.GameListener() {
        @Override
        public void onPodiumChanged(boolean podium) {
        }

        @Override
        public void onGameInfo(RoomGameInfo gameInfo) {
        }

        @Override
        public boolean isGaming() {
            return false;
        }

        @Override
        public boolean isGameEnabled() {
            return true;
        }
    };

    /**
     * This holds work that needs roomBean. Tasks are added while roomBean is null and run by
     * onRoomInfoInited.
     */
    List<PendingAction> pendingTasks = new ArrayList<>();

    RoomCallback pendingCallback = null;

    /**
     * Handed to MatchManager. Exit, hide and menu requests go to the room action and to menuMgr; a
     * login check goes to the fragment.
     */
    MeshowFragmentCallback fragmentCallback = new MeshowFragmentCallback() {
        @Override
        public void exitRoom() {
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).exitRoom();
        }

        @Override
        public void requestHide() {
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).requestHide();
        }

        @Override
        public void checkLogin() {
            BaseMeshowFragment.this.checkLogin();
        }

        @Override
        public void showMenu() {
            BaseMeshowFragment.this.menuMgr.show();
        }
    };

    /**
     * Passed to the contribution manager. A follow click on the anchor header follows the current
     * room's id, but only after checkLogin reports the user as logged in.
     */
    RoomListeners.AvatarListener avatarListener = new RoomListeners.AvatarListener() {
        @Override
        public void onAvatarClick() {
        }

        @Override
        public void onNameClick() {
        }

        @Override
        public void onFollowClick() {
            // checkLogin returns true when a login is needed, and in that case it has already
            // shown the login prompt. The negation therefore means that the user is logged in.
            if (!BaseMeshowFragment.this.checkLogin()) {
                BaseMeshowFragment.this.follow(Long.valueOf(BaseMeshowFragment.this.getRoomId()));
                RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "300", "30006");
            }
        }
    };

    /**
     * Handles link taps from chat items. Link type 1 works without a login, and types 2 and 3 need
     * one.
     */
    ChatLinkListener chatInputListener = new ChatLinkListener() {
        @Override
        public void onLinkClick(String link, int type) {
            // For example, a visitor tapping a type 2 link gets a login prompt from checkLogin and
            // nothing else. A type 1 link is handled even for a visitor.
            if (!BaseMeshowFragment.this.checkLogin() || 1 == type) {
                switch (type) {
                    case 1:
                        // The fragment leaves this room when RoomUtils.handleRoomLink reports that it
                        // handled the link.
                        if (RoomUtils.handleRoomLink(BaseMeshowFragment.this, link, BaseMeshowFragment.this.getRoomId())) {
                            BaseMeshowFragment.this.exitRoom();
                        }
                        break;
                    case 2:
                        BaseMeshowFragment.this.onGiftLinkClick();
                        break;
                    case 3:
                        RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "28", "808");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Passed to the live panel. A portrait orientation click toggles orientation, and any other
     * value starts phone binding.
     */
    RoomListeners.LivePanelListener livePanelListener = new RoomListeners.LivePanelListener() {
        @Override
        public void onOrientationClick(boolean portrait) {
            if (portrait) {
                BaseMeshowFragment.this.switchOrientation();
            } else {
                CommonUtil.bindPhone((Context) BaseMeshowFragment.this.getRoomInfo());
            }
        }

        @Override
        public void onShare() {
        }

        @Override
        public void onMore() {
            BaseMeshowFragment.this.menuMgr.show();
        }

        @Override
        public void onFullScreen() {
            BaseMeshowFragment.this.onFullScreenClick();
        }

        @Override
        public void onSendMessage(String text) {
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).sendMessage(text);
        }

        @Override
        public void onShowPanel() {
            if (!((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).isPanelShown()) {
                ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).showPanel();
            }
        }

        @Override
        public boolean checkLogin(boolean showLogin) {
            return BaseMeshowFragment.this.checkLogin(showLogin);
        }
    };

    /**
     * After the socket login succeeds, the room's enter message is built from the room id and the
     * room source, then sent.
     */
    RoomListeners.LoginListener loginListener = new RoomListeners.LoginListener() {
        @Override
        public void onLoginFailed(int code, String message, McsServer server) {
        }

        @Override
        public void onLoginSuccess() {
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).sendMessage(SocketMessageBuilder.buildEnterRoom(
                    BaseMeshowFragment.this.getRoomId(), ((BaseKKRoom) BaseMeshowFragment.this.getRoomInfo()).getRoomSource()));
        }
    };

    /**
     * Lets VideoManager ask whether this fragment is still the current room.
     */
    RoomListeners.RoomStateProvider accessListener = new RoomListeners.RoomStateProvider() {
        @Override
        public boolean isCurrentRoom() {
            return BaseMeshowFragment.this.isCurrentRoom();
        }
    };

    RoomListeners.WindowListener emptyWindowListener = new RoomListeners.WindowListener() {
    };

    /**
     * Updated by onKeyboardShown and onKeyboardHide. While it is true, the chat-item listener
     * ignores taps so that a tap does not open a card under the keyboard.
     */
    private boolean keyboardShown = false;

    /**
     * Set on the chat items and on the gift items built in onGiftMessage. It dispatches by item
     * class: links, horn messages, and users.
     */
    protected ChatItem.ChatItemListener chatMsgListener = new ChatItem.ChatItemListener() {
        @Override
        public void onItemClick(ChatItem chatItem) {
            if (!BaseMeshowFragment.this.isKeyboardShown()) {
                if (chatItem instanceof ChatItem.LinkItem) {
                    BaseMeshowFragment.this.chatInputListener.onLinkClick(((ChatItem.LinkItem) chatItem).getLink(),
                            ((ChatItem.LinkItem) chatItem).getLinkType());
                } else if (chatItem instanceof ChatItem.HornItem) {
                    // 喇叭消息跳转到对应直播间
                    if (BaseMeshowFragment.this.isCurrentRoom()) {
                        try {
                            // The horn's target gives the anchor id, nickname, room source and
                            // screen type. An id of 0 or less shows "room not exists", and the id
                            // of the current room shows "already in this room". Any other id asks
                            // for confirmation before opening that room. Exceptions thrown in this
                            // block are caught and dropped.
                            ChatItem.HornInfo hornInfo = ((ChatItem.HornItem) chatItem).getHornInfo();
                            if (hornInfo != null) {
                                long hornAnchorId = hornInfo.target.getUserId();
                                String hornAnchorName = hornInfo.target.getNickname();
                                int roomSource = hornInfo.target.getRoomSource();
                                int screenType = hornInfo.target.getScreenType();
                                if (hornAnchorId > 0L) {
                                    if (hornAnchorId != BaseMeshowFragment.this.getRoomId()) {
                                        if (hornAnchorId != BaseMeshowFragment.this.getRoomId()) {
                                            // The confirmation text includes the anchor's nickname
                                            // when there is one, and uses the no-name string
                                            // otherwise.
                                            new CommonDialog.Builder(BaseMeshowFragment.this.getRoomInfo())
                                                    .setMessage(TextUtils.isEmpty(hornAnchorName)
                                                            ? ResourceUtil.getStringRes(R.string.kk_room_horn_to_room_noname)
                                                            : ResourceUtil.getFormattedString(R.string.kk_room_horn_to_room, hornAnchorName))
                                                    .setPositiveButtonRes(R.string.kk_in, dialog -> {
                                                        // Before the other room opens, the entry source is
                                                        // set and the channel is built. The channel is
                                                        // "RedHorn" for red horns and "NoticeHorn"
                                                        // otherwise; the item is cast to HornChatItem to
                                                        // read the horn type.
                                                        KKGlobals.enterFrom = 4;
                                                        String from = ((HornChatItem) chatItem).getHornType() == HornChatItem.TYPE_RED_HORN
                                                                ? CommonUtil.buildChannelUrl(null, "RedHorn")
                                                                : CommonUtil.buildChannelUrl(null, "NoticeHorn");
                                                        CommonUtil.openRoomWithFrom(BaseMeshowFragment.this.getRoomInfo(),
                                                                hornAnchorId, hornAnchorId, roomSource, screenType, from);
                                                        RemarkReporter.insert2RoomRemark(BaseMeshowFragment.this.getRoomInfo(),
                                                                "28", "807", hornAnchorId, null, null);
                                                        RemarkReporter.insert2RoomRemark(BaseMeshowFragment.this.getRoomInfo(),
                                                                "300", "30010", hornAnchorId, null, null);
                                                    }).build().show();
                                        } else {
                                            CommonUtil.showToast(R.string.kk_room_current);
                                        }
                                    } else {
                                        CommonUtil.showToast(R.string.kk_room_current);
                                    }
                                } else {
                                    CommonUtil.showToast(BaseMeshowFragment.this.getResString(R.string.kk_room_not_exists));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (chatItem instanceof ChatItem.UserItem) {
                    // If the tapped user is the current user, the card shows the stored own
                    // profile instead of the member copy carried by the chat item.
                    RoomMember userInfo = ((ChatItem.UserItem) chatItem).getUser();
                    if (AppSettings.getInstance().isSelf(userInfo.getUserId())) {
                        BaseMeshowFragment.this.showUserCard(AppSettings.getInstance().getUserProfile());
                    } else {
                        BaseMeshowFragment.this.showUserCard(userInfo);
                    }
                }
            }
        }

        @Override
        public void onUserClick(RoomMember userInfo) {
            if (!BaseMeshowFragment.this.isKeyboardShown()) {
                if (AppSettings.getInstance().isSelf(userInfo.getUserId())) {
                    BaseMeshowFragment.this.showUserCard(AppSettings.getInstance().getUserProfile());
                } else {
                    BaseMeshowFragment.this.showUserCard(userInfo);
                }
            }
        }

        // Another user's info is fetched by id through RoomInfoPool. The callback may arrive off
        // the UI thread, so the card is opened through runOnUiThread.
        @Override
        public void onUserIdClick(long userId) {
            if (!BaseMeshowFragment.this.isKeyboardShown()) {
                if (AppSettings.getInstance().isSelf(userId)) {
                    BaseMeshowFragment.this.showUserCard(AppSettings.getInstance().getUserProfile());
                } else {
                    RoomInfoPool.fetchRoomInfo(new RoomInfoPool.RoomKey(userId),
                            userInfo -> ((BaseKKRoom) BaseMeshowFragment.this.getRoomInfo())
                                    .runOnUiThread(() -> BaseMeshowFragment.this.showUserCard(userInfo)));
                }
            }
        }
    };

    private boolean actionPending = false;

    /**
     * Returned by getUserCardListener and used as the user card's operation handler. Visitors may
     * open a user page (-1), @ a user (5), use 8 and open family info (9). Any other type sends a
     * visitor to the login prompt.
     */
    protected UserCardPop.OnOperationListener dialogCallback = new UserCardPop.OnOperationListener() {
        @Override
        public void onOperation(int type, long userId, String nickname, boolean isSelf, String extra, boolean flag) {
            if (BaseMeshowFragment.this.roomListener != null) {
                BaseMeshowFragment.this.roomListener.dismissPopup();
            }
            // For example, a visitor choosing type 1 (set manager) gets the login prompt and no
            // socket message. A visitor choosing type 9 still opens the family page.
            if (AppSettings.getInstance().isVisitor() && type != -1 && type != 8 && type != 9 && type != 5) {
                BaseMeshowFragment.this.checkLogin();
            } else {
                switch (type) {
                    case -1:
                        // Opens the user's page unless the card belongs to the current user.
                        if (!isSelf) {
                            CommonUtil.openUserPage(BaseMeshowFragment.this.getRoomInfo(), userId, true, false, "", flag);
                        }
                        break;
                    case 1: {
                        String msg = SocketMessageFormer.buildSetManager(userId);
                        ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).sendMessage(msg);
                        break;
                    }
                    case 2: {
                        if (BaseMeshowFragment.this.busyDialog != null) {
                            BaseMeshowFragment.this.busyDialog.dismiss();
                        }
                        String msg = SocketMessageFormer.buildKick(userId);
                        ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).sendMessage(msg);
                        break;
                    }
                    case 3: {
                        if (BaseMeshowFragment.this.busyDialog != null) {
                            BaseMeshowFragment.this.busyDialog.dismiss();
                        }
                        String msg = SocketMessageFormer.buildMute(userId);
                        ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).sendMessage(msg);
                        break;
                    }
                    // Opens the report activity by class name, and only when the user is not a
                    // visitor and has a non-empty token. If the class is missing, the exception is
                    // printed and nothing opens.
                    case 4:
                        if (!AppSettings.getInstance().isVisitor() && !TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
                            try {
                                Intent intent = new Intent(BaseMeshowFragment.this.getRoomInfo(),
                                        Class.forName("com.galmeto.kk.userreport.UserReport"));
                                intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userId);
                                intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", nickname);
                                BaseMeshowFragment.this.startActivity(intent);
                            } catch (ClassNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    // Closes the card first, then inserts an @ mention of the user into the
                    // message manager's input.
                    case 5:
                        BaseMeshowFragment.this.getUserCardListener().onClosed();
                        BaseMeshowFragment.this.msgMgr.atUser(userId, nickname, extra);
                        break;
                    case 6:
                        BaseMeshowFragment.this.getUserCardListener().onClosed();
                        break;
                    case 7: {
                        BaseMeshowFragment.this.getUserCardListener().onClosed();
                        BaseMeshowFragment.this.actionPending = true;
                        break;
                    }
                    // Types 8 and 10 close the shared popup only when its host is a UserCardPop
                    // and it is showing, then report the page event.
                    case 8:
                    case 10:
                        if (BaseMeshowFragment.this.roomListener != null
                                && BaseMeshowFragment.this.roomListener.getHost() instanceof UserCardPop
                                && BaseMeshowFragment.this.roomListener.isShowing()) {
                            BaseMeshowFragment.this.roomListener.dismissPopup();
                        }
                        RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "303", "97");
                        break;
                    case 9:
                        BaseMeshowFragment.this.openFamilyInfo(userId);
                        break;
                    default:
                        break;
                }
            }
        }

        // Lets the scene manager react when the card closes, if a scene manager exists.
        @Override
        public void onClosed() {
            if (BaseMeshowFragment.this.sceneMgr != null) {
                BaseMeshowFragment.this.sceneMgr.onUserCardClosed();
            }
        }

        @Override
        public void onAddFriend(FriendInfo info) {
        }

        @Override
        public void onRemoveFriend(FriendInfo info) {
        }
    };

    /**
     * Returned with the tab manager built by createTabManager. onRotate toggles orientation only
     * while the screen type is landscape.
     */
    protected RoomListeners.GiftBarListener giftBarListener = new RoomListeners.GiftBarListener() {
        @Override
        public void onRotate() {
            if (BasicLibUtils.ScreenMode.isLandscape(BaseMeshowFragment.this.getScreenType())) {
                ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).toggleOrientation();
            }
        }

        // The flag is stored every time. The toast appears only for the current room. Turning
        // danmaku on shows the chat layer's danmaku before the danmaku manager; turning it off
        // hides them in the reverse order.
        @Override
        public void onDanmakuSwitch(boolean on) {
            BaseMeshowFragment.this.danmakuEnabled = on;
            if (BaseMeshowFragment.this.isCurrentRoom()) {
                if (on) {
                    CommonUtil.showToast(R.string.kk_danma_gidt_has_open);
                } else {
                    CommonUtil.showToast(R.string.kk_danma_gift_has_close);
                }
            }
            if (on) {
                BaseMeshowFragment.this.chatLayer.showDanmaku();
                BaseMeshowFragment.this.danmakuMgr.show();
            } else {
                BaseMeshowFragment.this.danmakuMgr.hide();
                BaseMeshowFragment.this.chatLayer.hideDanmaku();
            }
        }

        @Override
        public void onGiftBarShown() {
            RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "300", "30004");
        }

        @Override
        public void onExitClick() {
            RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "300", "30002");
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).exitRoom();
        }

        @Override
        public void onGiftClick() {
            RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "300", "30003");
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).openPanel(0, "");
        }

        @Override
        public void onMoreClick() {
            BaseMeshowFragment.this.menuMgr.show();
        }
    };

    /**
     * Passed to the message manager. It reports portrait mode and defers login, matching and
     * current-room questions to the fragment and its managers.
     */
    protected RoomListeners.ChatPanelListener chatPanelListener = new RoomListeners.ChatPanelListener() {
        @Override
        public boolean isLandscape() {
            return false;
        }

        @Override
        public boolean checkLogin() {
            return BaseMeshowFragment.this.checkLogin();
        }

        @Override
        public void onAvatarClick() {
        }

        @Override
        public void onOrientation() {
            BaseMeshowFragment.this.switchOrientation();
        }

        @Override
        public void setRoomCallback(GiftRecordManager.Callback listener) {
        }

        @Override
        public void onChatShow(boolean show) {
            BaseMeshowFragment.this.chatLayer.setChatVisible(show);
        }

        @Override
        public void onFollow() {
        }

        @Override
        public void onUnfollow() {
        }

        // Reads matchMgr without a null check, so this must not be called before initManagers.
        @Override
        public boolean isMatching() {
            return BaseMeshowFragment.this.matchMgr.isMatching();
        }

        @Override
        public boolean isCurrentRoom() {
            return BaseMeshowFragment.this.isCurrentRoom();
        }

        @Override
        public void onShowPanel() {
            if (!((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).isPanelShown()) {
                ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).showPanel();
            }
        }

        @Override
        public void onDanmakuClick() {
        }

        @Override
        public void onGiftClick() {
        }

        @Override
        public void onShareClick() {
        }

        @Override
        public void onSidePanel() {
            if (BaseMeshowFragment.this.sidePanel != null) {
                BaseMeshowFragment.this.sidePanel.show();
            }
        }
    };

    /**
     * Drives vertical room switching: touches on video and seats are blocked while a slip is in
     * progress, and an upward slide moves the video to KKGlobals.slideRooms.
     */
    RoomListeners.SlipListener slipListener = new RoomListeners.SlipListener() {
        @Override
        public void onSlideUp() {
            BaseMeshowFragment.this.videoMgr.slideTo(KKGlobals.slideRooms);
            RemarkReporter.insertNormalPage((Context) null, "300", "30021");
        }

        @Override
        public void onSlideDown() {
            BaseMeshowFragment.this.videoMgr.resetSlip();
            RemarkReporter.insertNormalPage((Context) null, "300", "30022");
        }

        @Override
        public void onSlipStart() {
            BaseMeshowFragment.this.videoMgr.setTouchEnabled(false);
            BaseMeshowFragment.this.seatMgr.setTouchEnabled(false);
        }

        @Override
        public void onSlipEnd() {
            BaseMeshowFragment.this.videoMgr.setTouchEnabled(true);
            BaseMeshowFragment.this.seatMgr.setTouchEnabled(true);
        }

        @Override
        public void onDoubleTap(float x, float y) {
            BaseMeshowFragment.this.onFullScreenClick();
        }

        @Override
        public void onExit() {
            ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).exitRoom();
        }

        @Override
        public boolean onSlipping(float distance) {
            // Forwards the slip distance to the video manager and returns false.
            BaseMeshowFragment.this.videoMgr.onSlipping(distance);
            return false;
        }

        @Override
        public void onSlipRelease(float distance) {
            BaseMeshowFragment.this.videoMgr.resetSlip();
            if (Math.abs(distance) > SlipView.slideThreshold) {
            }
        }

        @Override
        public void onPrevRoom(RoomNode roomInfo, Bitmap background) {
        }

        @Override
        public void onNextRoom(RoomNode roomInfo, Bitmap background) {
        }
    };

    /**
     * Last orientation value received by onRoomChanged, stored before the call goes on to the
     * superclass.
     */
    private int screenOrientation = 0;

    /**
     * Given to BannerManager. A refresh request re-fetches the banner if the banner manager
     * exists.
     */
    private RoomListeners.RefreshListener refreshListener = new RoomListeners.RefreshListener() {
        @Override
        public void onRefresh() {
            if (BaseMeshowFragment.this.bannerMgr != null) {
                BaseMeshowFragment.this.bannerMgr.refresh();
            }
        }
    };

    private RoomListeners.OtherListener emptyOtherListener = new RoomListeners.OtherListener() {
    };

    /**
     * Used by the danmaku chat popup. For a logged-in user the text is built as a public chat
     * message, sent through the room action, and the popup is closed.
     */
    private RoomListeners.TextSendListener textSendListener = new RoomListeners.TextSendListener() {
        @Override
        public void onSend(String text) {
            if (!BaseMeshowFragment.this.checkLogin()) {
                // 目前弹幕对所有人公开
                String chatJson = SocketMessageBuilder.buildChatMessage(0, -1L, text, 0, 0);
                ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).sendMessage(chatJson);
                if (BaseMeshowFragment.this.roomListener != null) {
                    BaseMeshowFragment.this.roomListener.dismissPopup();
                }
            }
        }
    };

    /**
     * Given to the chat layer. Sending and the danmaku popup need a login and no pending phone
     * binding. canInput needs only a login.
     */
    RoomListeners.ChatSendListener chatSendListener = new RoomListeners.ChatSendListener() {
        @Override
        public void onDanmakuClick() {
            if (!BaseMeshowFragment.this.checkLogin()) {
                if (CommonUtil.needsPhoneBinding()) {
                    CommonUtil.showNeedBindPhoneDialog(BaseMeshowFragment.this.getRoomInfo(), R.string.kk_chat_check_phone_hint);
                } else {
                    BaseMeshowFragment.this.inputMgr.hideInput();
                    BaseMeshowFragment.this.showDanmakuChatView();
                }
            }
        }

        // For example, a logged-in user who still has to bind a phone sees the bind dialog, and
        // the method returns false. A logged-in, bound user gets true.
        @Override
        public boolean canSend() {
            boolean canSend = false;
            if (!BaseMeshowFragment.this.checkLogin()) {
                if (CommonUtil.needsPhoneBinding()) {
                    CommonUtil.showNeedBindPhoneDialog(BaseMeshowFragment.this.getRoomInfo(), R.string.kk_chat_check_phone_hint);
                } else {
                    canSend = true;
                }
            }
            return canSend;
        }

        @Override
        public void onBindPhone() {
            CommonUtil.bindPhone((Context) BaseMeshowFragment.this.getRoomInfo());
            BaseMeshowFragment.this.actionPending = true;
        }

        @Override
        public boolean canInput() {
            return !BaseMeshowFragment.this.checkLogin();
        }

        @Override
        public void onInputShown() {
        }

        @Override
        public void onChatClick() {
            BaseMeshowFragment.this.msgMgr.showChat();
        }

        @Override
        public void onDanmakuInfo(DanmakuViewInfo danmuViewInfo) {
        }
    };

    /**
     * Runs during construction, so an override of createGameListener in a subclass runs before
     * that subclass's own field initializers.
     */
    private RoomListeners.GameListener gameListener = createGameListener();

    /**
     * Given to the user card manager. A follow click toggles the state: a user who is followed now
     * is unfollowed, and anyone else is followed.
     */
    private UserCardPop.OnFollowListener followListener = new UserCardPop.OnFollowListener() {
        @Override
        public void onFollow(long userId) {
            if (AppSettings.getInstance().isFollowed(userId)) {
                BaseMeshowFragment.this.unfollow(Long.valueOf(userId));
            } else {
                BaseMeshowFragment.this.follow(Long.valueOf(userId));
            }
        }
    };

    /**
     * Builds the room action through newRoomAction, which subclasses may override.
     */
    @Override
    public RoomAction createRoom() {
        return newRoomAction();
    }

    public static void clearRoomForeground() {
        roomForeground = false;
    }

    public static boolean isRoomForeground() {
        return roomForeground;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * When the fragment's view is created again, the kept rootView is removed from its old parent
     * first, because a View can belong to only one parent. viewReused is then set so that the
     * setup in onActivityCreated is skipped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("roomlife", "BaseMeshow onCreateView");
        View view;
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            viewReused = true;
            view = rootView;
        } else {
            rootView = inflateRootView(inflater, container, savedInstanceState);
            view = rootView;
        }
        return view;
    }

    /**
     * The one-time setup runs in a fixed order. HTTP results are registered first, then the
     * fragment is attached to the room activity. After that come the loading dialog, the managers,
     * the rights (which need rightsMgr), and the notification that the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!viewReused) {
            httpListenerId = RequestDispatcher.getInstance().registerForKey(this, "BaseKKMeshowVertRoom");
            ((BaseKKRoom) getRoomInfo()).attachFragment(rootView, this);
            initLoadingDialog();
            initManagers();
            refreshRights();
            notifyViewCreated();
        }
    }

    @Override
    public void onResume() {
        // Clearing inBackground re-enables danmaku, gift messages and stateChecker.canPlay.
        super.onResume();
        inBackground = false;
        HoriManagerHub.getInstance().onResume();
    }

    @Override
    public void onPause() {
        // Setting inBackground drops incoming danmaku and gift messages while the fragment is
        // paused.
        super.onPause();
        inBackground = true;
        HoriManagerHub.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onActivityCreated: detach from the activity, then release the hub under
        // the same key initManagers used. Deferred tasks are dropped, the HTTP listener is
        // unregistered, queued handler work is cancelled and the handler is cleared, and open
        // dialogs are dismissed.
        super.onDestroy();
        ((BaseKKRoom) getRoomInfo()).detachFragment(this);
        // The hub key is getScreenType() >> 2, the same value initManagers passes to
        // HoriManagerHub.init.
        HoriManagerHub.release(getScreenType() >> 2);
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
        if (httpListenerId != null) {
            RequestDispatcher.getInstance().unregister(httpListenerId);
            httpListenerId = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (vipInviteDialog != null && vipInviteDialog.isShowing()) {
            vipInviteDialog.dismiss();
        }
        if (nicknameDialog != null && nicknameDialog.isShowing()) {
            nicknameDialog.dismiss();
        }
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
        }
        roomForeground = false;
    }

    @Override
    public void onKeyboardShown(int softKeyboardHeight) {
        // Only records the state; the height is not used.
        keyboardShown = true;
        Logger.info("devlog", "onKeyboardShown");
    }

    /**
     * needsRecreate becomes true only when it was false and the room becomes ready. For example,
     * calling ready twice gives true and then false, and calling not-ready gives false. The hub
     * and the banner then receive the new state.
     */
    @Override
    public void setReady(boolean ready) {
        super.setReady(ready);
        if (!needsRecreate && ready) {
            needsRecreate = true;
        } else {
            needsRecreate = false;
        }
        HoriManagerHub.getInstance().setReady(ready);
        if (bannerMgr != null) {
            bannerMgr.setRoomInfo(getRoomInfo());
        }
    }

    @Override
    public void onKeyboardHide() {
        // Logs only on a real change from shown to hidden.
        if (keyboardShown) {
            keyboardShown = false;
            Logger.info("devlog", "onKeyboardHide");
        }
    }

    /**
     * Returns true when a login is still needed, that is, for a visitor or when there is no token.
     * For example, a visitor with showLogin true sees the room's login prompt and gets true. A
     * member with a token gets false and sees nothing.
     */
    public boolean checkLogin(boolean showLogin) {
        boolean needLogin;
        if (!AppSettings.getInstance().isVisitor() && AppSettings.getInstance().getToken() != null) {
            needLogin = false;
        } else {
            if (showLogin) {
                ((MeshowRoomAction) getRoom()).showLogin();
            }
            needLogin = true;
        }
        return needLogin;
    }

    /**
     * Shorthand that always shows the login prompt when a login is needed.
     */
    public boolean checkLogin() {
        return checkLogin(true);
    }

    protected void initManagers() {
        // SOFT_INPUT_ADJUST_NOTHING
        ((BaseKKRoom) getRoomInfo()).getWindow().setSoftInputMode(48);
        // The hub is keyed by getScreenType() >> 2. The managers created after this line are
        // registered with the hub, which onResume, onPause, back presses and the room events then
        // reach.
        HoriManagerHub.init(getScreenType() >> 2);
        // The subclass's room manager is created first, then the tab manager, which is bound to
        // the gift bar listener.
        roomMgr = createRoomManager();
        tabMgr = createTabManager(rootView);
        // Every manager built here, and by the create methods below, returns room type 2 from
        // getManagerType, which registers it with HoriManagerHub.
        chatLayer = new HoriChatLayer(getRoomInfo(), rootView, chatSendListener) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // roomListener must exist before the managers below that receive it: the message, seat,
        // rights and user card managers.
        roomListener = new RoomPopup(findView(R.id.room_root));
        // Built after roomListener and given avatarListener, so the anchor header can follow the
        // room.
        contributionMgr = createContributionManager(rootView, avatarListener, getRoomInfo());
        // createMessageManager is an overridable hook. It receives the room id and mode as they
        // are at this point.
        msgMgr = createMessageManager();
        seatMgr = new SeatManager(getRoomInfo(), rootView, roomListener, createSeatListener()) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // matchMgr is needed by chatPanelListener.isMatching and by the socket's login-black,
        // error and level events.
        matchMgr = new MatchManager(this, fragmentCallback) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // getExtraFlag() is passed here, and this class returns 0 for it.
        videoMgr = new VideoManager(getRoomInfo(), rootView, getRoomId(), getExtraFlag(), accessListener, true) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // This is the first scene manager. initSceneMgr or the socket's onRefresh may replace it
        // later.
        sceneMgr = createSceneManager();
        chatMgr = new ChatMessageHandler(this) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        rightsMgr = createRightsManager();
        // Receives stateChecker, so its playback depends on inBackground and roomActive.
        menuMgr = new RoomMenuManager(getRoomInfo(), this, (MeshowRoomAction) getRoom(), stateChecker) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        vipMgr = new NobilityAniController(rootView) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // roomBean is passed as it stands now, which is still null until onRoomInfoInited has run.
        userCardMgr = new UserCardManager(getRoomInfo(), null, getUserCardListener(), followListener, roomBean, roomListener) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // The danmaku view is looked up in rootView as R.id.sv_danmaku and cast to the library's
        // DanmakuView.
        danmakuMgr = new DanmakuManager(getRoomInfo(), (DanmakuView) rootView.findViewById(R.id.sv_danmaku)) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        inputMgr = new HoriInputManager(getRoomInfo(), rootView) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // Unlike its neighbours, the info panel is built without a getManagerType override.
        infoPanel = new HoriInfoPanel(getRoomInfo(), rootView, getRoomId(), getRoomMode(), playerListener);
        interactPanel = new HoriInteractPanel(getRoomInfo(), rootView, uiListener) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        // The hub learns that the views exist after the info and interact panels have been built.
        // The banner and side-panel managers are created after this call.
        HoriManagerHub.getInstance().onViewsCreated();
        bannerMgr = new BannerManager(rootView, getRoomInfo(), refreshListener) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
        sidePanel = new SidePanelManager(rootView, getRoomInfo(), getRoomId()) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
    }

    /**
     * Override point for the rights manager. The base version wires videoChangeListener so that
     * rights can show or hide the video.
     */
    protected RightsManager createRightsManager() {
        return new RightsManager(getRoomInfo(), rootView, roomListener, videoChangeListener) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
    }

    /**
     * Override point. The message manager receives busyDialog as it is at this moment, together
     * with the room id, mode and action.
     */
    protected HoriMessageManager createMessageManager() {
        return new HoriMessageManager(getRoomInfo(), rootView,
                chatPanelListener, roomListener, busyDialog, getRoomId(), getRoomMode(), getRoom()) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
    }

    /**
     * Override point. initManagers uses it, and so does the socket's onRefresh when a scene
     * rebuild is pending.
     */
    protected SceneManager createSceneManager() {
        return new SceneManager(rootView, getRoomInfo(), playerListener, this) {
            @Override
            public int getManagerType() {
                return 2;
            }
        };
    }

    /**
     * A page of the room's user list (10010206), as the audience list asked for it.
     */
    protected void onRoomMembers(RoomMemParser members) {
    }

    /**
     * A rank list of the room's socket (10010814/10010815, type 1/2) and a user's item in it
     * (10010816/10010817); the vertical room's rank dialog shows them.
     */
    protected void onRankList(ArrayList<RoomUserItem> list, int type) {
    }

    /**
     * Hook called by the socket's onRoomUser after the scene manager has taken the item. The base
     * version does nothing.
     */
    protected void onRankItem(RoomUserItem item, int type) {
    }

    /**
     * The default contribution manager uses a VertSettingView for its settings panel.
     */
    protected ContributionManager createContributionManager(View rootView, RoomListeners.AvatarListener avatarListener, Context context) {
        return new ContributionManager(rootView, avatarListener, context) {
            @Override
            protected SettingView createSettingView() {
                return new VertSettingView();
            }

            @Override
            public int getManagerType() {
                return 2;
            }
        };
    }

    /**
     * The default tab manager forwards clicks to giftBarListener.
     */
    protected TabManager createTabManager(View rootView) {
        return new HoriTabManager(rootView, giftBarListener);
    }

    /**
     * Touching outside does not cancel the dialog. Cancelling it, for example with back, finishes
     * the whole room activity.
     */
    private void initLoadingDialog() {
        loadingDialog = new LoadingProgressDialog(getRoomInfo());
        loadingDialog.setMessage(getResString(R.string.kk_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(di -> ((BaseKKRoom) getRoomInfo()).finish());
    }

    /**
     * Opening a seat blocks touches on the video and seat managers, and closing one unblocks them.
     * Applying for the mic uses version 0.
     */
    private RoomListeners.SeatListener createSeatListener() {
        return new RoomListeners.SeatListener() {
            @Override
            public boolean checkLogin() {
                return BaseMeshowFragment.this.checkLogin();
            }

            @Override
            public void onApplyMic() {
                BaseMeshowFragment.this.showMicApply(BaseMeshowFragment.this.getRoomId(), 0);
            }

            @Override
            public void onSendGift(long userId, MicUserInfo info) {
                BaseMeshowFragment.this.sendGiftToMic(userId, info);
            }

            @Override
            public void onSeatOpen(MicUserInfo info) {
                BaseMeshowFragment.this.videoMgr.setTouchEnabled(false);
                BaseMeshowFragment.this.seatMgr.setTouchEnabled(false);
            }

            @Override
            public void onSeatClear() {
            }

            @Override
            public void onSeatClose(int pos) {
                BaseMeshowFragment.this.videoMgr.setTouchEnabled(true);
                BaseMeshowFragment.this.seatMgr.setTouchEnabled(true);
            }
        };
    }

    /**
     * Opens the room's panel with the mic user's id for the page, so the gift goes to that user.
     * The seat has already checked the login.
     */
    protected void sendGiftToMic(long userId, MicUserInfo info) {
        ((MeshowRoomAction) getRoom()).openPanel(0, String.valueOf(userId));
    }

    /**
     * A gift sent in the room; the vertical room plays its animation.
     */
    protected void playGiftAnimation(GiftSendParser2 parser) {
    }

    /**
     * The run-way messages of the room's socket (50010102); the vertical room's run-way shows them.
     */
    protected void onFlywayList(ArrayList<BaseRunway> list) {
    }

    /**
     * A run-way message the breaking-news filter takes (BreakingNewsFilter); the vertical room's
     * breaking news shows it.
     */
    protected void onFlywayMessage(GlRunway runway) {
    }

    /**
     * Reports the click, then lets the scene manager handle it. sceneMgr is not null-checked here.
     */
    protected void onPlayerStatClick() {
        RemarkReporter.insertNormalPage(getContext(), "300", "30019");
        sceneMgr.onStatClick();
    }

    /**
     * Checks that a room action exists before exiting, so a link can be handled without one.
     */
    private void exitRoom() {
        if (getRoom() != null) {
            ((MeshowRoomAction) getRoom()).exitRoom();
        }
    }

    /**
     * Needs rootView, so it can be called only after onCreateView.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Hook called while the fields are initialized. The base version returns the no-game listener.
     */
    protected RoomListeners.GameListener createGameListener() {
        return emptyListener;
    }

    /**
     * Builds a new danmaku popup on each call. After a send, the input manager is notified. The
     * popup's soft-input mode is copied to the shared RoomPopup before the popup is attached and
     * shown at the bottom.
     */
    private void showDanmakuChatView() {
        Logger.debug(TAG8, "showDanmakuChatView");
        DanmakuChatPop danmakuChatView = new DanmakuChatPop(getRoomInfo(), textSendListener);
        danmakuChatView.setOnSendListener(new DanmakuChatPop.OnSendListener() {
            @Override
            public void onSend() {
                BaseMeshowFragment.this.inputMgr.onDanmakuSent();
            }
        });
        roomListener.attachHost(danmakuChatView);
        int softInputMode = danmakuChatView.getSoftInputMode();
        Logger.debug(TAG8, "softInputMode = " + softInputMode);
        roomListener.setSoftInputMode(danmakuChatView.getSoftInputMode());
        // Gravity.BOTTOM
        roomListener.showAtGravity(80);
    }

    /**
     * Iterates over a copy because a deferred task removes itself from pendingTasks while it
     * executes. Removing from the list being looped over would throw
     * ConcurrentModificationException.
     */
    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        roomBean = ((BaseKKRoom) getRoomInfo()).getRoomInfo();
        HoriManagerHub.getInstance().setRoomInfo(roomBean);
        for (PendingAction task : new ArrayList<>(pendingTasks)) {
            task.run();
        }
    }

    /**
     * Passed to VideoManager. Subclasses may return another flag.
     */
    @Override
    protected int getExtraFlag() {
        return 0;
    }

    @Override
    public void onVisibleChanged(boolean bShowing) {
        Logger.info("devlog", "onSystemUiVisibility " + bShowing);
    }

    @Override
    public void onHeightChanged(boolean bSupport) {
        Logger.info("devlog", "onSystemUiAutoVisibility " + bSupport);
    }

    @Override
    public void onMinimize() {
    }

    @Override
    public void onRestore() {
    }

    /**
     * A room refresh re-reads the user's rights.
     */
    @Override
    public void onRoomRefresh() {
        refreshRights();
    }

    /**
     * Requires rightsMgr, which initManagers creates.
     */
    protected void refreshRights() {
        rightsMgr.refresh();
    }

    @Override
    public void onRoomChanged(long roomId) {
    }

    @Override
    public void onLoginChanged() {
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    /**
     * The keyboard is hidden first. In landscape, back turns the screen to portrait and counts as
     * handled. In portrait, the hub's managers decide whether they consume it.
     */
    @Override
    public boolean handleBack(boolean fromActionBar) {
        if (msgMgr != null) {
            msgMgr.hideKeyboard();
        }
        boolean handled;
        if (BasicLibUtils.ScreenMode.isLandscape(getScreenType())) {
            ((MeshowRoomAction) getRoom()).toggleOrientation();
            handled = true;
        } else {
            handled = HoriManagerHub.getInstance().onBackPressed(fromActionBar);
        }
        return handled;
    }

    @Override
    public void onRoomLeave() {
    }

    @Override
    protected void onRoomActive() {
        // Read by stateChecker.canPlay and by the gift-message gate.
        roomActive = true;
    }

    @Override
    protected void onRoomIdle() {
        roomActive = false;
    }

    /**
     * A new room intent is handled only when the new server is valid. The hub is told about every
     * intent.
     */
    @Override
    public void onIntent(Intent intent, boolean newServerValid) {
        if (newServerValid) {
            handleNewRoomIntent(intent);
        }
        Logger.info("devlog", "onNewIntent()");
        HoriManagerHub.getInstance().onNewIntent();
    }

    /**
     * A login change is detected when token presence differs from allowsChat. For example,
     * allowsChat is true, the token is now empty, and the room id is unchanged: the room reloads,
     * allowsChat becomes false, danmaku is cleared, and the method returns true. With no login
     * change and the same room id, it returns false and changes nothing.
     */
    public boolean handleNewRoomIntent(Intent intent) {
        boolean bRoomChanged = false;
        int loginChanged;
        if (!TextUtils.isEmpty(AppSettings.getInstance().getToken()) != allowsChat) {
            loginChanged = 1;
        } else {
            loginChanged = 0;
        }
        if (loginChanged != 0 || getRoomId() != lastRoomId) {
            // Only a login change inside the same room reloads it. For a new room id, the stored
            // ids are simply updated.
            if (loginChanged != 0 && getRoomId() == lastRoomId) {
                ((MeshowRoomAction) getRoom()).reloadRoom();
            }
            lastRoomId = getRoomId();
            pendingRoomId = getRoomId();
            if (!TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
                bRoomChanged = true;
            }
            allowsChat = bRoomChanged;
            if (danmakuMgr != null) {
                danmakuMgr.clear();
            }
            bRoomChanged = true;
        }
        return bRoomChanged;
    }

    /**
     * The orientation is stored before the superclass handles the change.
     */
    @Override
    public void onRoomChanged(int screenOrientation, boolean changed, long roomId, int mode) {
        this.screenOrientation = screenOrientation;
        super.onRoomChanged(screenOrientation, changed, roomId, mode);
    }

    /**
     * Hides the hub's managers and any programme notice dialog, and drops the foreground flag.
     */
    @Override
    public void onRoomHide() {
        HoriManagerHub.getInstance().onHide();
        if (programDialog != null && programDialog.isShowing()) {
            programDialog.dismiss();
        }
        roomForeground = false;
    }

    /**
     * Hides the room action's video if there is one. The foreground flag is set only for the
     * current room.
     */
    @Override
    public void onRoomShow() {
        HoriManagerHub.getInstance().onShow();
        if (getRoom() != null) {
            ((MeshowRoomAction) getRoom()).hideVideo();
        }
        if (isCurrentRoom()) {
            roomForeground = true;
        }
    }

    /**
     * The login popup comes from the MeshowFragmentService that Router finds under its simple
     * class name. If there is no service, nothing is shown. Each entry closes the shared popup
     * before it opens its login method with this room's id.
     */
    @Override
    public void showLoginPop() {
        MeshowFragmentService fragmentService = (MeshowFragmentService) Router.getInstance()
                .getService(MeshowFragmentService.class.getSimpleName());
        if (fragmentService != null) {
            TitleBarListeners loginTmpView = fragmentService.getLoginPop(getRoomInfo());
            loginTmpView.setLeftClickListener(view -> {
                roomListener.dismissPopup();
                CommonUtil.openPhoneLogin(getRoomInfo(), getRoomId());
            });
            loginTmpView.setRightClickListener(view -> {
                roomListener.dismissPopup();
                CommonUtil.openWeChatLogin(getRoomInfo(), getRoomId());
            });
            loginTmpView.setRightTextClickListener(view -> {
                roomListener.dismissPopup();
                CommonUtil.openQqLogin(getRoomInfo(), getRoomId());
            });
            loginTmpView.setTitleClickListener(view -> {
                roomListener.dismissPopup();
                CommonUtil.openSinaLogin(getRoomInfo(), getRoomId());
            });
            loginTmpView.setTitleBarLineClickListener(view -> {
                roomListener.dismissPopup();
                CommonUtil.openMoreLogin(getRoomInfo(), getRoomId());
            });
            loginTmpView.setTitleBarClickListener(view -> {
                roomListener.dismissPopup();
                CommonUtil.openKkLogin(getRoomInfo(), getRoomId());
            });
            roomListener.attachHost(loginTmpView);
            // Gravity.BOTTOM
            roomListener.showAtGravity(80);
        }
    }

    @Override
    public void onLogout() {
    }

    /**
     * The room's live ended: the room's managers hear it (VertGroupManager.onLiveEnd).
     */
    @Override
    public void onRoomEnd() {
        VertGroupManager.getInstance().onLiveEnd();
    }

    /**
     * Each call builds a new message listener and handler and stores the handler in socketHandler.
     * Events that touch views post their work to mainHandler. The others call managers directly,
     * so they need initManagers to have run.
     */
    @Override
    public MessageListener getSocketHandler() {
        RoomMessageListener listenerInterface = new RoomMessageListener() {
            @Override
            public void onChatList(ArrayList<ChatItem> chatList) {
                Logger.info(BaseMeshowFragment.TAG8, "llll vert fragment onPublicHistoryMessage");
            }

            @Override
            public void onTextContent(TextContentParser parser) {
                // This and the next two text-content events reach chatMgr only while this fragment
                // is the current room.
                if (BaseMeshowFragment.this.isCurrentRoom()) {
                    BaseMeshowFragment.this.chatMgr.showProgressDialog(parser);
                }
            }

            @Override
            public void onRoomClose() {
                // Posted so that onRoomClose runs on the handler's thread. It is skipped once
                // onDestroy has cleared the handler.
                if (BaseMeshowFragment.this.mainHandler != null) {
                    BaseMeshowFragment.this.mainHandler.post(BaseMeshowFragment.this::onRoomClose);
                }
            }

            @Override
            public void onTextContentUpdated(TextContentParser parser) {
                if (BaseMeshowFragment.this.isCurrentRoom()) {
                    BaseMeshowFragment.this.chatMgr.showErrorToast(parser);
                }
            }

            @Override
            public void onTextContentRemoved(TextContentParser parser) {
                if (BaseMeshowFragment.this.isCurrentRoom()) {
                    BaseMeshowFragment.this.chatMgr.showForceExitDialog(parser);
                }
            }

            public void onPublicHistoryMessage(PublicHistoryParser parser) {
            }

            @Override
            public void onContent(ContentParser parser) {
            }

            @Override
            public void onChatMsg(ChatMsgParser chat) {
            }

            @Override
            public void onChatMessage(RoomChatMessageParser chat) {
            }

            @Override
            public void onUpgradeInfo(UpgradeInfoParser parser) {
            }

            @Override
            public void onText(String text) {
            }

            @Override
            public void onCountUpdate(int type, int countCur) {
            }

            @Override
            public void onClear() {
                // msgMgr is not null-checked in this handler or in the next several, so these
                // events assume that initManagers has run.
                BaseMeshowFragment.this.msgMgr.clear();
            }

            @Override
            public void onReady() {
                BaseMeshowFragment.this.msgMgr.onReady();
            }

            @Override
            public void onRefresh() {
                // Acts once for each pending flag. The flag is cleared first, then the scene
                // manager is rebuilt from createSceneManager on the main thread and given the room
                // info.
                if (BaseMeshowFragment.this.needsSceneRefresh) {
                    BaseMeshowFragment.this.needsSceneRefresh = false;
                    BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseMeshowFragment.this.sceneMgr = BaseMeshowFragment.this.createSceneManager();
                            if (BaseMeshowFragment.this.sceneMgr != null) {
                                BaseMeshowFragment.this.sceneMgr.setRoomInfo(BaseMeshowFragment.this.getRoomInfo());
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectionReleased() {
            }

            @Override
            public void onConnectionOpened() {
            }

            @Override
            public void onPairDone(int singerId, int songId) {
                if (BaseMeshowFragment.this.matchMgr != null) {
                    BaseMeshowFragment.this.matchMgr.onPairDone(songId, singerId);
                }
            }

            @Override
            public void onError(Exception exception) {
                BaseMeshowFragment.this.matchMgr.onError(exception);
            }

            public void onRoomClosed(RoomSongParser parser) {
                // Needs both the message manager and a parser before refreshing the list.
                if (BaseMeshowFragment.this.msgMgr != null && parser != null) {
                    BaseMeshowFragment.this.msgMgr.refreshList(false);
                }
            }

            @Override
            public void onFlush() {
                BaseMeshowFragment.this.msgMgr.refreshList(false);
            }

            @Override
            public void onBegin() {
                BaseMeshowFragment.this.msgMgr.onBegin();
            }

            @Override
            public void onEnd() {
                BaseMeshowFragment.this.msgMgr.onEnd();
            }

            @Override
            public void onClose() {
                BaseMeshowFragment.this.msgMgr.onClose();
            }

            @Override
            public void onUserUpdate(RoomSongParser parser) {
                BaseMeshowFragment.this.msgMgr.updateUser(parser);
            }

            @Override
            public void onChatMessage(ChatMessageParser chat) {
                // A danmaku is added only in the foreground, with danmaku shown in the room
                // settings, and when a danmaku manager exists.
                if (!BaseMeshowFragment.this.inBackground && AppSettings.getInstance().getRoomSetting().isDanmakuShown()
                        && BaseMeshowFragment.this.danmakuMgr != null) {
                    BaseMeshowFragment.this.danmakuMgr.addDanmaku(chat);
                }
            }

            @Override
            public void onGiftMessage(GiftMessageParser giftHitResultParser) {
                // Gift messages are dropped in the background, while the room is not live, or
                // after the scene manager is released. The chat item is built here, but it is
                // added to the list and the video on the main thread.
                if (!BaseMeshowFragment.this.inBackground && BaseMeshowFragment.this.roomActive
                        && !BaseMeshowFragment.this.sceneMgr.isReleased()) {
                    BaseChatItem.OnActionListener szListener =
                            (type, userId) -> BaseMeshowFragment.this.msgMgr.onChatAction(type, userId);
                    GiftChatItem chatView = new GiftChatItem(BaseMeshowFragment.this.getRoomInfo(), giftHitResultParser);
                    chatView.setListener(BaseMeshowFragment.this.chatMsgListener);
                    BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, with danmaku off, a gift from another user is not
                            // shown, but the user's own gift is still added and sent to the video
                            // manager.
                            if (BaseMeshowFragment.this.danmakuEnabled
                                    || giftHitResultParser.getSenderInfo().getUserId() == CommonSetting.getInstance().getSelfId()) {
                                BaseMeshowFragment.this.msgMgr.addMessage(chatView);
                                BaseMeshowFragment.this.videoMgr.onGiftHit(giftHitResultParser);
                            }
                        }
                    });
                    // 自己的礼物统一播放
                    if (CommonSetting.getInstance().getSelfId() == giftHitResultParser.getSenderInfo().getUserId()
                            && BaseMeshowFragment.this.danmakuMgr != null) {
                        BaseMeshowFragment.this.danmakuMgr.addGiftDanmaku(giftHitResultParser, CommonSetting.getInstance().getSelfId());
                    }
                }
            }

            public void onStarted(int duration) {
            }

            @Override
            public void onCoinsChanged(long coins) {
                if (BaseMeshowFragment.this.msgMgr != null) {
                    BaseMeshowFragment.this.msgMgr.updateCoins(coins);
                }
            }

            @Override
            public void onBalloons(List<BalloonAnim> bas) {
            }

            @Override
            public void onTextWithCode(String text, int seatType) {
            }

            @Override
            public void onPair(String nicknameA, String nicknameB) {
            }

            public void onRoomStatus(RoomStatusParser parser) {
            }

            @Override
            public void onRoomMode(int roomMode) {
                BaseMeshowFragment.this.setRoomMode(roomMode);
            }

            @Override
            public void onUpgradeInfoUpdated(UpgradeInfoParser parser) {
            }

            @Override
            public void onUpgradeInfoRemoved(UpgradeInfoParser parser) {
            }

            @Override
            public void onRoomMemberList(RoomMemberParser memberInfo) {
                // The member count is taken from every member-list event, whoever the member is.
                BaseMeshowFragment.this.contributionMgr.setMemberCount(memberInfo.getUserCount());
                RoomMember member = memberInfo.getMemberInfo();
                // Only the current user's entry changes isSelfOnMic. Member types 2, 10 and 4
                // count as on the mic; for example, type 4 gives true and type 1 gives false.
                if (member.getUserId() == AppSettings.getInstance().getUserId()) {
                    if (member.memberType != 2 && member.memberType != 10 && member.memberType != 4) {
                        BaseMeshowFragment.this.isSelfOnMic = false;
                    } else {
                        BaseMeshowFragment.this.isSelfOnMic = true;
                    }
                }
            }

            @Override
            public void onRoomMemberRemoved(RoomMemberParser memberInfo) {
                BaseMeshowFragment.this.contributionMgr.setMemberCount(memberInfo.getUserCount());
            }

            @Override
            public void onRoomCount(RoomCountParser roomCountParser) {
                BaseMeshowFragment.this.contributionMgr.setMemberCount(roomCountParser.getUserCount());
            }

            @Override
            public void onRoomCountRemoved(RoomCountParser update) {
                BaseMeshowFragment.this.contributionMgr.setMemberCount(update.getUserCount());
            }

            @Override
            public void onGiftHit(GiftHitMessage senGiftResultParser) {
                onSocketItem(senGiftResultParser, false);
            }

            @Override
            public void onSocketItem(GiftHitMessage item, boolean gossip) {
                // Gossip items are ignored. A gift whose receiver is the current user is also
                // stored in the message manager's gift records before its effect is shown.
                if (!gossip) {
                    if (item.getReceiverId() == AppSettings.getInstance().getUserId()) {
                        BaseMeshowFragment.this.msgMgr.getGiftRecords().add(GiftRecordManager.Record.from(item));
                    }
                    if (item.getGiftCount() >= 100 && AppSettings.getInstance().isGiftNotice()) {
                    }
                    Logger.info("devlog", "Receive Gift & win hitTimes=" + item.hitTimes);
                    BaseMeshowFragment.this.msgMgr.showGiftEffect(item.giftId, item.hitTimes, item.getGiftCount());
                }
            }

            @Override
            public void onRoomIndex(RoomIndexParser parser) {
                // A negative total consume is not stored as the room value.
                if (parser.getTotalConsume() >= 0L) {
                    CommonSetting.getInstance().setRoomValue(parser.getTotalConsume());
                }
                // and the room's rank popups update the giver's contribution, on the main thread
                VertGroupManager.getInstance().onRoomState(mgr -> {
                    if (mgr instanceof RankPopupHolder) {
                        BaseMeshowFragment.this.mainHandler.post(() -> ((RankPopupHolder) mgr).onSnsInfoChanged(parser));
                    }
                });
            }

            @Override
            public void onLoginBlack(LoginBlackParser parser) {
                BaseMeshowFragment.this.matchMgr.onLoginBlack(parser);
            }

            @Override
            public void onDialog(DialogParser parser) {
            }

            @Override
            public void onCodeEvent(int eventCode) {
                // The event code goes to the message manager as a room state.
                BaseMeshowFragment.this.msgMgr.onRoomState(eventCode);
            }

            @Override
            public void onPopup(PopupData parser) {
                // a red packet sent in the room (10010800): shown at once, to grab
                BaseMeshowFragment.this.mainHandler.post(() -> {
                    if (BaseMeshowFragment.this.popupController != null) {
                        BaseMeshowFragment.this.popupController.showPopup(BaseMeshowFragment.this.getRoomId(), parser, true);
                    }
                });
            }

            @Override
            public void onSeatChanged(int seat, int state) {
            }

            @Override
            public void onGiftReceived(Gift gift, int count) {
            }

            @Override
            public void onChatMessageUpdated(RoomChatMessageParser parser) {
                // Coloured danmaku uses the same gate as plain chat danmaku: foreground, setting
                // on, and a manager present.
                if (!BaseMeshowFragment.this.inBackground && AppSettings.getInstance().getRoomSetting().isDanmakuShown()
                        && BaseMeshowFragment.this.danmakuMgr != null) {
                    BaseMeshowFragment.this.danmakuMgr.addColorDanmaku(parser);
                }
            }

            @Override
            public void onChatMessageRemoved(RoomChatMessageParser parser) {
            }

            public void onMicInfo(MicUserInfo info) {
                // Posted only for the current room while the seat manager and handler exist.
                // seatMgr is checked again when the post runs.
                if (BaseMeshowFragment.this.isCurrentRoom() && BaseMeshowFragment.this.seatMgr != null
                        && BaseMeshowFragment.this.mainHandler != null) {
                    BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseMeshowFragment.this.seatMgr != null) {
                                BaseMeshowFragment.this.seatMgr.onMicInfo(BaseMeshowFragment.this.getRoomId(), info,
                                        BaseMeshowFragment.this.isCurrentRoom());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDelayRedPacket(DelayRedPacket packet) {
            }

            @Override
            public void onRoomTask(RoomTask info) {
            }

            @Override
            public void onRoomTaskRemoved(RoomTask info) {
            }

            @Override
            public void onRawMessage(JSONObject object) {
            }

            @Override
            public void onShareContents(ArrayList<ShareContent> servers) {
            }

            @Override
            public void onStateChanged(boolean result, long userId) {
                // Only an event about the current user changes isSelfOnMic.
                if (userId == AppSettings.getInstance().getUserId()) {
                    BaseMeshowFragment.this.isSelfOnMic = result;
                }
            }

            @Override
            public void onBreakingNews(JsonNews.Builder item) {
            }

            @Override
            public void onFlywayMessage(GlRunway item) {
                // The run-way events are forwarded to the overridable hooks onFlywayMessage and
                // onFlywayList.
                BaseMeshowFragment.this.onFlywayMessage(item);
            }

            @Override
            public void onFlywayList(ArrayList<BaseRunway> list) {
                BaseMeshowFragment.this.onFlywayList(list);
            }

            @Override
            public void onStringEvent(String musicInfoJson) {
            }

            @Override
            public void onRoomSvga(RoomSvgaBean roomSvgaBean) {
            }

            @Override
            public void onStringStringEvent(String sender, String receiver, String gift) {
            }

            @Override
            public void onRoomMember(RoomMemParser familyActivityEndParse) {
                // The member count from this user-list page is shown, and the page is then passed
                // to the onRoomMembers hook.
                BaseMeshowFragment.this.contributionMgr.setMemberCount(familyActivityEndParse.getUserCount());
                BaseMeshowFragment.this.onRoomMembers(familyActivityEndParse);
            }

            @Override
            public void onRoomMemberUpdate(RoomMemParser parser) {
            }

            public void onShouChong(FirstRechargeParser data) {
                // sceneMgr is not null-checked here, so this event needs initManagers to have run.
                BaseMeshowFragment.this.sceneMgr.onFirstRecharge(data);
            }

            @Override
            public void onUserAmount(UserAmountParser data) {
                // A null amount is ignored. Otherwise the reward waits in pendingTasks while
                // roomBean is null and runs at once when roomBean is set.
                if (data != null) {
                    PendingAction task = new PendingAction() {
                        @Override
                        public void execute() {
                            BaseMeshowFragment.this.mainHandler.post(() -> {
                                // Checked again on the main thread, because the scene manager may
                                // have been rebuilt or the room info may still be missing when the
                                // post runs.
                                if (BaseMeshowFragment.this.roomBean != null && BaseMeshowFragment.this.sceneMgr != null) {
                                    BaseMeshowFragment.this.sceneMgr.onRechargeReward(data);
                                }
                            });
                            BaseMeshowFragment.this.pendingTasks.remove(this);
                        }
                    };
                    // 房间信息未就绪时延后执行
                    if (BaseMeshowFragment.this.roomBean == null) {
                        BaseMeshowFragment.this.pendingTasks.add(task);
                    } else {
                        task.run();
                    }
                }
            }

            @Override
            public void onRoomUserList(ArrayList<RoomUserItem> list, int type) {
                // Makes sure the scene manager is a WonderfulSceneManager before it receives the
                // list, then passes the list to onRankList.
                BaseMeshowFragment.this.initSceneMgr();
                if (BaseMeshowFragment.this.sceneMgr instanceof WonderfulSceneManager) {
                    ((WonderfulSceneManager) BaseMeshowFragment.this.sceneMgr).onWonderfulList(list, type);
                }
                BaseMeshowFragment.this.onRankList(list, type);
            }

            @Override
            public void onRoomUser(RoomUserItem item, int type) {
                BaseMeshowFragment.this.initSceneMgr();
                if (BaseMeshowFragment.this.sceneMgr instanceof WonderfulSceneManager) {
                    ((WonderfulSceneManager) BaseMeshowFragment.this.sceneMgr).onWonderfulItem(item, type);
                    // For type 1, when the item belongs to the anchor the scene manager holds, the
                    // info panel's wonderful count is set to item.total on the main thread.
                    if (type == 1 && item != null) {
                        RoomMember anchor = ((WonderfulSceneManager) BaseMeshowFragment.this.sceneMgr).getAnchor();
                        if (anchor != null && anchor.getUserId() == item.userId) {
                            BaseMeshowFragment.this.mainHandler.post(() -> BaseMeshowFragment.this.infoPanel.setWonderfulCount(item.total));
                        }
                    }
                }
                BaseMeshowFragment.this.onRankItem(item, type);
            }

            @Override
            protected void onRoomActivity(RoomActivityBean bean) {
            }

            @Override
            protected void onBoxWin(BoxWinResult result) {
            }

            @Override
            protected void onComboGiftAnimation(ComboGiftAnimationParser.ComboGiftAnimationSet set) {
            }

            @Override
            public void onStringPairEvent(String title, String content) {
            }

            @Override
            public void onTagDone(int state) {
                // The tag state goes to the message manager in the same way as onCodeEvent.
                BaseMeshowFragment.this.msgMgr.onRoomState(state);
            }

            @Override
            public void onGiftSendWithCount(RoomMember users, RoomMember family, String text, int type) {
                // Level information for a gift is handed to the match manager.
                BaseMeshowFragment.this.matchMgr.onLevelInfo(users, family, text, type);
            }

            @Override
            public void onGiftSend(RoomMember users, RoomMember family, String text) {
            }

            @Override
            public void onRedPacketList(ArrayList<RedPacketBean> changeUsers) {
            }

            @Override
            public void onRedPacket(RedPacketBean serialUserInfo) {
            }

            @Override
            public void onRedPacketEvent(RedPacketBean serialUserInfo) {
            }

            @Override
            public void onRedPacketListEvent(ArrayList<RedPacketBean> userInfos, String text) {
            }

            public void onVipInvite(VipInviteInfo vipInfo) {
                // The invite is stored even when it is null. The dialog is posted only for a
                // non-null invite and opens only if roomBean is set when the post runs.
                BaseMeshowFragment.this.vipInviteInfo = vipInfo;
                if (BaseMeshowFragment.this.vipInviteInfo != null) {
                    BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseMeshowFragment.this.roomBean != null) {
                                BaseMeshowFragment.this.showVipInviteDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onStringLongEvent(String oldNick, String newNick, long userId) {
                // Old and new nicknames are packed under the keys that showModifyNickDialog and
                // buildModifyNickText read. The dialog opens only for the current room.
                if (BaseMeshowFragment.this.isCurrentRoom()) {
                    BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("newNickname", newNick);
                            bundle.putString("oldNickname", oldNick);
                            bundle.putLong("userId", userId);
                            BaseMeshowFragment.this.showModifyNickDialog(bundle);
                        }
                    });
                }
            }

            @Override
            public void onOnlineState(int userState) {
                // The state is written into roomBean and into the contribution manager on the main
                // thread.
                PendingAction task = new PendingAction() {
                    @Override
                    public void execute() {
                        BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseMeshowFragment.this.roomBean.setUserState(userState);
                                BaseMeshowFragment.this.contributionMgr.setUserState(userState);
                            }
                        });
                        BaseMeshowFragment.this.pendingTasks.remove(this);
                    }
                };
                // This is the same deferral as in onRechargeReward. The posted work writes into
                // roomBean, so it waits in pendingTasks until onRoomInfoInited sets roomBean.
                if (BaseMeshowFragment.this.roomBean == null) {
                    BaseMeshowFragment.this.pendingTasks.add(task);
                } else {
                    task.run();
                }
            }

            @Override
            public void onRoomReset() {
            }

            public void onOnlineChanged(int count) {
            }

            @Override
            public void onRoomChatEvent(int type, ArrayList<PostContent> list) {
            }

            @Override
            public void onRoomEvent(RoomEvent roomAniamtionInfo) {
            }

            @Override
            public void onPictureList(PictureListParser pkChat) {
            }

            @Override
            public void onGuardInfo(GuardInfo info) {
            }

            @Override
            public void onUnhandledMessage(int type, JSONObject object) {
            }

            @Override
            public void onTotalUpdated(long userId, long addCoin) {
                Logger.info("devlog2", userId + addCoin + "mmmmmmmmmmmmmmm");
                // Coin totals are forwarded to onPkCoin except in audio rooms.
                if (!BasicLibUtils.RoomMode.isAudioRoom(BaseMeshowFragment.this.getRoomMode())) {
                    BaseMeshowFragment.this.onPkCoin(addCoin);
                }
            }

            @Override
            public void onLongEvent(long userId) {
            }

            public void onActorRightBack() {
                Logger.verbose(BaseMeshowFragment.TAG8, "bug 3691 onActorRightBack");
                // Both actor-right events are forwarded to the rights manager.
                BaseMeshowFragment.this.rightsMgr.onActorRightBack();
            }

            public void onActorRightLost() {
                BaseMeshowFragment.this.rightsMgr.onActorRightLost();
            }

            @Override
            public void onRoomMember(RoomMember member) {
            }

            @Override
            public void onRoomLuck(RoomLuckParser parser) {
            }

            @Override
            public void onRecord(RecordBean bean, int state) {
            }

            @Override
            public void onPropSend(GiftSendParser2 rewardLogin, int type) {
            }

            @Override
            public void onRoomEventCode(int state) {
            }

            @Override
            public void onTagAck(int state) {
            }

            @Override
            public void onRoomTextEvent(int state, int fromUserId, String text) {
            }

            @Override
            public void onRangeUpdate(int count, int max) {
            }

            @Override
            public void onRoomRefresh() {
            }

            @Override
            public void onRoomNotice(RoomNoticeBean notice) {
                // The programme notice is shown on the main thread, and only for the current room.
                if (BaseMeshowFragment.this.isCurrentRoom()) {
                    BaseMeshowFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseMeshowFragment.this.showProgramDialog(notice);
                        }
                    });
                }
            }

            @Override
            public void onExpressionRain(ExpressionRainBean rain) {
            }

            @Override
            public void onRoomFans(RoomFansParser bean) {
                // today's givers (10010233, asked by the rank popups) fill their 今日 list, on the main thread
                VertGroupManager.getInstance().onRoomState(mgr -> {
                    if (mgr instanceof RankPopupHolder) {
                        BaseMeshowFragment.this.mainHandler.post(() -> ((RankPopupHolder) mgr).onSnsStateChanged(bean));
                    }
                });
            }

            @Override
            protected void onNobilityAnimation(NobilityAniBean nobilityAniBean) {
                // Nobility animations are queued in the animation controller, which plays them one
                // after another.
                BaseMeshowFragment.this.vipMgr.enqueueBean(nobilityAniBean);
            }

            @Override
            protected void onShowPanelUpdate(UserUpdateShowPanelBean model) {
            }

            @Override
            protected void onMoneyChange(UserUpdateMoneyChangeBean model) {
            }

            @Override
            protected void onUserUpdateModel(IMUserUpdateModel model) {
                // A non-null update model passes the user's level history id to
                // onHistoryIdChanged.
                if (model != null) {
                    BaseMeshowFragment.this.onHistoryIdChanged(model.getUserLevelHistId());
                }
            }

            @Override
            protected void onMatchGameState(MatchGameStateBean result) {
            }

            @Override
            public void onPmc(PmcParser parser) {
            }

            @Override
            public void onGiftSent(GiftSendParser parser) {
            }

            @Override
            public void onLeftMoney(LeftMoneyParser parser) {
            }

            @Override
            public void onGiftSend(GiftSendParser2 parser) {
                // Sent gifts are forwarded to the playGiftAnimation hook.
                BaseMeshowFragment.this.playGiftAnimation(parser);
            }

            @Override
            public void onStockGift(StockGiftCountParser parser) {
            }

            @Override
            public void onStockGiftRemoved(StockGiftCountParser parser) {
            }

            @Override
            public void onLeftMoney(LeftMoneyParser2 parser) {
                // The balance reported by the socket replaces the stored money.
                AppSettings.getInstance().setMoney(parser.getLeftMoney());
            }

            @Override
            public void onRoomVideo(CompositeKey compositeKey) {
            }

            @Override
            public void onMicChanged() {
            }

            @Override
            public void onSocketEvent() {
            }

            @Override
            public void onFuncTagEvent() {
            }
        };
        // The handler keeps the last top-resource data so that a later user-list update can hide
        // it.
        socketHandler = new RoomMessageHandler(listenerInterface) {
            TopResourceInfo topResources;

            public void onTopResources(TopResourceInfo data) {
                topResources = data;
                // Shown only when showTime is positive and a message manager exists; the data is
                // stored either way.
                if (data != null && data.showTime > 0L && BaseMeshowFragment.this.msgMgr != null) {
                    BaseMeshowFragment.this.msgMgr.showTopResources(data);
                }
            }

            @Override
            public void onPkResultReceived(PkFansParser result) {
            }

            @Override
            public void onUserListUpdated(long uid, ArrayList<Badge> itemsList) {
                // The banner is hidden when the update is for the same user as the shown resource
                // and the resource has a positive endTime.
                if (topResources != null && topResources.userId == uid && topResources.endTime > 0L
                        && BaseMeshowFragment.this.msgMgr != null) {
                    BaseMeshowFragment.this.msgMgr.hideTopResources();
                }
            }

            @Override
            public void onPkEnded(PkStatusParser roomPinParser) {
            }

            @Override
            public void onRoomOwnerChanged(long oldId, long targetId) {
            }

            @Override
            public void onPkInvite(long leftMoney, long totalMoney, String rechargerTime, String showNotice) {
            }

            @Override
            public void onUserKicked(long giftId) {
            }

            @Override
            public void onTemplateChanged(int audioBalance) {
            }

            @Override
            public void onInvited(long validTime) {
            }

            @Override
            public void onRoleChanged(long giftCount, int giftValue) {
            }

            @Override
            public void onChairmanChanged(long giftId, int giftValue) {
            }

            @Override
            public void onStateChanged(long userId, int giftValue) {
            }

            @Override
            public void onUserMuted(long coins) {
            }

            @Override
            public void onUserIdReceived(long uid) {
            }

            @Override
            public void onPkCanceled() {
            }

            @Override
            public void onSeatListUpdated(ArrayList<RoomItem> signs) {
            }

            @Override
            public void onAudienceListUpdated(ArrayList<RoomItem> signs) {
            }

            @Override
            public void onRoomBanned(long liveTime, String dbUrl, long hit, long gift) {
            }

            @Override
            public void onUserNameChanged(long liveTime, String showNotice) {
            }

            @Override
            public void onPkListUpdated(ArrayList<Tag> signs) {
            }

            @Override
            public void onMessageReceived(long singerId, String fid, String tid) {
            }

            @Override
            public void onKickedOut(long singerId, String fid, String tid) {
            }

            @Override
            public void onTeamChanged(PagedItems baseSoloSingleData,
                                      PagedItems newSoloSingleData) {
            }

            @Override
            public void onOnlineListUpdated(String singerId, ArrayList<RoomItem> musicNum) {
            }

            @Override
            public void onPkStart(int duration, long hit, String dbUrl, long coins, long liveTime) {
            }

            @Override
            public void onCodeReceived(int times) {
            }

            @Override
            public void onPkBegin() {
            }

            @Override
            public void onPkSettled() {
            }

            @Override
            public void onScoreChanged(Range info) {
            }

            @Override
            public void onPkStatusChanged(int audioBalance, int videoBalance, int rt) {
            }

            @Override
            public void onLiveModeChanged(int balance) {
            }

            @Override
            public void onAnchorChanged(RoomInfo setting) {
            }

            @Override
            public void onPkInvited(long oldId, long targetId, String oldPic, String newPic) {
            }

            @Override
            public void onVoteChanged(long targetId, long currentId) {
            }

            @Override
            public void onUserLeft(long userId) {
            }

            @Override
            public void onInviteReceived(long userId, String nickname, String oldname) {
            }

            @Override
            public void onGiftCountChanged(long liveCoins, long deadCoins) {
            }

            @Override
            public void onPkFinished(long roomKbi, int guardVersion) {
            }

            @Override
            public void onLevelChanged(long oldId, int giftValue) {
            }

            @Override
            public void onPkTimeout() {
            }

            @Override
            public void onPkIdChanged(int value) {
            }

            @Override
            public void onFollowRemoved(RoomInfo topManResourceParser) {
            }

            @Override
            public void onGiftReceived(long inviteId, long endTime, long inviteValue) {
            }

            @Override
            public void onUserJoined(long value) {
            }

            @Override
            public void onTeamListUpdated(ArrayList<PagedItems> signs) {
            }

            @Override
            public void onFollowResult(RoomInfo info) {
            }
        };
        return socketHandler;
    }

    /**
     * Hook for coin totals in rooms that are not audio rooms. The base version ignores them.
     */
    protected void onPkCoin(long addCoin) {
    }

    @Override
    protected void initSceneMgr() {
        // Any scene manager that is not a WonderfulSceneManager, or a missing one, is replaced.
        // needsSceneRefresh is then set, so the next socket onRefresh rebuilds sceneMgr from
        // createSceneManager.
        if (sceneMgr == null || !(sceneMgr instanceof WonderfulSceneManager)) {
            sceneMgr = new WonderfulSceneManager(rootView, getRoomInfo(), playerListener, null, this);
            needsSceneRefresh = true;
        }
    }

    private void showProgramDialog(RoomNoticeBean notice) {
        // Shown only for a non-null notice while the activity is not finishing, and when the
        // notice's room differs from this room's owner. If roomBean is not yet known, the notice
        // is shown. The dialog and its view are reused.
        if (notice != null && !((BaseKKRoom) getRoomInfo()).isFinishing() && (roomBean == null || notice.roomId != roomBean.getUserId())) {
            if (programDialog == null) {
                programDialog = new Dialog(getRoomInfo(), R.style.Theme_KKDialog);
            }
            // Neither outside taps nor back close it; the leave or go button must be used.
            programDialog.setCanceledOnTouchOutside(false);
            programDialog.setCancelable(false);
            if (programView == null) {
                programView = LayoutInflater.from(((BaseKKRoom) getRoomInfo()).getBaseContext())
                        .inflate(R.layout.kk_room_goto_program_dialog, null);
            }
            CircleImageView anchorHead = (CircleImageView) programView.findViewById(R.id.anchor_head);
            TextView anchorName = (TextView) programView.findViewById(R.id.anchor_name);
            TextView programRoom = (TextView) programView.findViewById(R.id.program_room);
            TextView leaveBtn = (TextView) programView.findViewById(R.id.leave_btn);
            TextView gotoBtn = (TextView) programView.findViewById(R.id.goto_btn);
            if (notice.programName != null) {
                programRoom.setText(Html.fromHtml(getString(R.string.kk_room_goto_program_room, notice.programName)));
            }
            if (roomBean != null) {
                int defaultHead;
                // The placeholder depends on gender: the men's avatar for gender 1 and the women's
                // avatar otherwise. Glide replaces it with the portrait once that loads.
                if (roomBean.getGender() == 1) {
                    defaultHead = R.drawable.kk_head_avatar_men;
                } else {
                    defaultHead = R.drawable.kk_head_avatar_women;
                }
                anchorHead.setImageResource(defaultHead);
                Glide.with(getContext().getApplicationContext()).load(roomBean.getPortraitUrl()).asBitmap().placeholder(defaultHead).into(anchorHead);
                anchorName.setText(roomBean.getNickname());
            }
            // Leave exits this room. Go opens the notice's room with its source, screen type and
            // the "Room.talent" channel. Both buttons close the dialog and report.
            leaveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MeshowRoomAction) BaseMeshowFragment.this.getRoom()).exitRoom();
                    BaseMeshowFragment.this.programDialog.dismiss();
                    RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "314", "31402");
                }
            });
            gotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtil.openRoomWithFrom(BaseMeshowFragment.this.getRoomInfo(), notice.roomId, notice.roomId,
                            notice.roomSource, notice.screenType, CommonUtil.buildChannelUrl(null, "Room.talent"));
                    BaseMeshowFragment.this.programDialog.dismiss();
                    RemarkReporter.insertNormalPage(BaseMeshowFragment.this.getRoomInfo(), "314", "31401");
                }
            });
            programDialog.setContentView(programView);
            programDialog.show();
        }
    }

    /**
     * roomBean must already be set by onRoomInfoInited when the socket's room mode arrives.
     */
    private void setRoomMode(int mode) {
        roomBean.setRoomMode(mode);
    }

    /**
     * Opens the family page by class name, with the id stored as an int under "familyId". If the
     * class is missing, the exception is printed and nothing opens.
     */
    private void openFamilyInfo(long familyId) {
        try {
            Intent intent = new Intent(getRoomInfo(), Class.forName("com.galmeto.meshow.family.FamilyInfoActivity"));
            Bundle bundle = new Bundle();
            bundle.putInt("familyId", (int) familyId);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Orientation requests from the panels and from the full-screen action go to the room action's
     * toggle.
     */
    private void switchOrientation() {
        ((MeshowRoomAction) getRoom()).toggleOrientation();
    }

    private void onFullScreenClick() {
        switchOrientation();
    }

    protected void onGiftLinkClick() {
    }

    /**
     * Override point for the card's operations. The base version returns dialogCallback, which
     * cases 5, 6 and 7 use to close the card.
     */
    protected UserCardPop.OnOperationListener getUserCardListener() {
        return dialogCallback;
    }

    /**
     * Queues a follow request. The result comes back to onResult under state 10003001.
     */
    public void follow(Long userId) {
        TaskQueue.getInstance().add(new FollowReq(getRoomInfo(), userId.longValue(), pendingRoomId));
    }

    /**
     * Queues an unfollow request. The result comes back to onResult under state 10003002.
     */
    public void unfollow(Long userId) {
        TaskQueue.getInstance().add(new UnfollowReq(getRoomInfo(), userId.longValue()));
    }

    /**
     * Reports the card view, then shows the card with the current on-mic state.
     */
    public void showUserCard(RoomMember userInfo) {
        RemarkReporter.insertNormalPage(getContext(), "300", "30011");
        if (userInfo.getUserId() == getRoomId()) {
            userCardMgr.showUserCard(userInfo, isSelfOnMic, false);
        } else {
            userCardMgr.showUserCard(userInfo, isSelfOnMic, false);
        }
    }

    /**
     * Does nothing while the keyboard is up. The user's own profile is shown directly; any other
     * user is fetched, and the card opens on the UI thread.
     */
    public void showUserById(long userId) {
        if (!isKeyboardShown()) {
            if (AppSettings.getInstance().isSelf(userId)) {
                showUserCard(AppSettings.getInstance().getUserProfile());
            } else {
                RoomInfoPool.fetchRoomInfo(new RoomInfoPool.RoomKey(userId),
                        userInfo -> ((BaseKKRoom) getRoomInfo()).runOnUiThread(() -> showUserCard(userInfo)));
            }
        }
    }

    /**
     * Opens the shop for this room: type 0 the VIP shop, any other type the car shop.
     */
    public void showUserOperateDialog(long roomId, int type) {
        RoomUtils.openVipShop((BaseKKRoom) getRoomInfo(), roomId, type);
    }

    protected boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * The mic application is delegated to RoomHelper with the given room and version.
     */
    public void showMicApply(long roomId, int version) {
        RoomHelper.showMicApply(getRoomInfo(), roomId, version);
    }

    private void showVipInviteDialog() {
        // Shown only for the current room with a stored invite while the activity is running. The
        // lack-of-money line starts hidden, then depends on the balance. For example, with a
        // balance of 500 and a price of 800, the line shows and accept reads "recharge".
        if (isCurrentRoom() && vipInviteInfo != null && !((BaseKKRoom) getRoomInfo()).isFinishing()) {
            if (vipInviteDialog == null) {
                vipInviteDialog = new Dialog(getRoomInfo(), R.style.Theme_KKDialog);
            }
            vipInviteDialog.setCanceledOnTouchOutside(false);
            vipInviteDialog.setCancelable(false);
            if (vipInviteView == null) {
                vipInviteView = LayoutInflater.from(((BaseKKRoom) getRoomInfo()).getBaseContext())
                        .inflate(R.layout.kk_room_be_invited_vip_dialog, null);
            }
            TextView nameText = (TextView) vipInviteView.findViewById(R.id.name);
            ImageView vipImage = (ImageView) vipInviteView.findViewById(R.id.vip_img);
            TextView timeText = (TextView) vipInviteView.findViewById(R.id.vip_time);
            TextView moneyText = (TextView) vipInviteView.findViewById(R.id.vip_money);
            TextView topText = (TextView) vipInviteView.findViewById(R.id.over_money);
            TextView notHaveEnoughMoney = (TextView) vipInviteView.findViewById(R.id.not_enough_money);
            TextView refuseText = (TextView) vipInviteView.findViewById(R.id.refuse);
            TextView acceptText = (TextView) vipInviteView.findViewById(R.id.accept);
            notHaveEnoughMoney.setVisibility(View.GONE);
            if (vipInviteInfo != null) {
                nameText.setText(Html.fromHtml(((BaseKKRoom) getRoomInfo())
                        .getString(R.string.kk_room_be_invited_vip_name, vipInviteInfo.getInviterName())));
                Glide.with(getContext().getApplicationContext()).load(vipInviteInfo.getVipIcon()).asBitmap().into(vipImage);
                timeText.setText(((BaseKKRoom) getRoomInfo())
                        .getString(R.string.kk_room_be_invited_vip_name_time, String.valueOf(vipInviteInfo.getDays())));
                moneyText.setText(Html.fromHtml(((BaseKKRoom) getRoomInfo())
                        .getString(R.string.kk_room_be_invited_vip_money, RoomUtils.formatMoney(vipInviteInfo.getPrice()))));
                topText.setText(((BaseKKRoom) getRoomInfo())
                        .getString(R.string.kk_room_be_invited_vip_over, RoomUtils.formatMoney(AppSettings.getInstance().getMoney())));
                if (AppSettings.getInstance().getMoney() >= vipInviteInfo.getPrice()) {
                    notHaveEnoughMoney.setVisibility(View.GONE);
                    acceptText.setText(((BaseKKRoom) getRoomInfo()).getString(R.string.kk_room_be_invited_vip_accept));
                } else {
                    notHaveEnoughMoney.setVisibility(View.VISIBLE);
                    acceptText.setText(((BaseKKRoom) getRoomInfo()).getString(R.string.kk_room_be_invited_vip_recharge));
                }
            }
            // Refusing sends message 10010315 with status 1 and the invite's id and key, then
            // closes the dialog.
            refuseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseMeshowFragment.this.vipInviteInfo != null) {
                        ((MeshowRoomAction) BaseMeshowFragment.this.getRoom())
                                .sendMessage(RoomMessageBuilder.build(10010315, 1,
                                        BaseMeshowFragment.this.vipInviteInfo.getInviteId(),
                                        BaseMeshowFragment.this.vipInviteInfo.getInviteKey()));
                        BaseMeshowFragment.this.vipInviteDialog.dismiss();
                    }
                }
            });
            // With enough money, a VIP purchase is queued and the loading dialog is shown until
            // onResult gets state 10005010. Otherwise, a logged-in user is sent to the payment
            // methods.
            acceptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseMeshowFragment.this.vipInviteInfo != null) {
                        if (AppSettings.getInstance().getMoney() >= BaseMeshowFragment.this.vipInviteInfo.getPrice()) {
                            TaskQueue.getInstance().add(new BuyVipReq(
                                    BaseMeshowFragment.this.vipInviteInfo.getVipType(),
                                    BaseMeshowFragment.this.vipInviteInfo.getDays(),
                                    BaseMeshowFragment.this.getRoomId(),
                                    BaseMeshowFragment.this.vipInviteInfo.getPrice()));
                            BaseMeshowFragment.this.vipInviteDialog.dismiss();
                            BaseMeshowFragment.this.loadingDialog.setMessage(
                                    BaseMeshowFragment.this.getResString(R.string.kk_room_invited_buy_ing));
                            BaseMeshowFragment.this.loadingDialog.show();
                        } else if (!BaseMeshowFragment.this.checkLogin()) {
                            CommonSetting.getInstance().setTagP("329");
                            if (!CommonUtil.openPaymentMethods(BaseMeshowFragment.this.getRoomInfo(), BaseMeshowFragment.this.getRoomId())) {
                            }
                        }
                    }
                }
            });
            vipInviteDialog.setContentView(vipInviteView);
            vipInviteDialog.show();
        }
    }

    /**
     * Refreshes only the balance line and the accept text of a dialog that is showing, using the
     * stored money.
     */
    private void updateVipInviteDialog() {
        if (vipInviteView != null && vipInviteDialog != null && vipInviteDialog.isShowing()) {
            TextView topText = (TextView) vipInviteView.findViewById(R.id.over_money);
            TextView acceptText = (TextView) vipInviteView.findViewById(R.id.accept);
            TextView notHaveEnoughMoney = (TextView) vipInviteView.findViewById(R.id.not_enough_money);
            notHaveEnoughMoney.setVisibility(View.GONE);
            if (vipInviteInfo != null) {
                topText.setText(((BaseKKRoom) getRoomInfo())
                        .getString(R.string.kk_room_be_invited_vip_over, RoomUtils.formatMoney(AppSettings.getInstance().getMoney())));
                if (AppSettings.getInstance().getMoney() >= vipInviteInfo.getPrice()) {
                    notHaveEnoughMoney.setVisibility(View.GONE);
                    acceptText.setText(((BaseKKRoom) getRoomInfo()).getString(R.string.kk_room_be_invited_vip_accept));
                } else {
                    notHaveEnoughMoney.setVisibility(View.VISIBLE);
                    acceptText.setText(((BaseKKRoom) getRoomInfo()).getString(R.string.kk_room_be_invited_vip_recharge));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Posted callbacks are cancelled before the hub's managers are told about the exit.
     */
    @Override
    public void onExit() {
        super.onExit();
        mainHandler.removeCallbacksAndMessages(null);
        HoriManagerHub.getInstance().onExit();
    }

    @Override
    public void onReload() {
        HoriManagerHub.getInstance().onReload();
    }

    @Override
    public void onLeave() {
        HoriManagerHub.getInstance().onLeave();
    }

    @Override
    public void onResult(ResponseParser result) throws Exception {
        // ParseResultHolder results are dispatched by tag. Other parser types are checked for the
        // follow, unfollow and tag 10005002 and 10005010 results.
        if (result instanceof ParseResultHolder) {
            // A holder's state picks the action. -65495 and 40000025 reload the room. -65418
            // passes the held Long to onHistoryIdChanged. 10091 refreshes the invite dialog.
            switch (result.getState()) {
                case -65495:
                    ((MeshowRoomAction) getRoom()).reloadRoom();
                    onReload();
                    break;
                case -65418:
                    onHistoryIdChanged(((Long) ((ParseResultHolder) result).getObject()).longValue());
                    break;
                // The fan-level update is posted to the main thread and applied only when the held
                // long value is 1.
                case 2043: {
                    ParseResultHolder parser = (ParseResultHolder) result;
                    mainHandler.post(() -> {
                        if (parser.getLongValue() == 1L) {
                            HoriManagerHub.getInstance().updateFansLevel(parser.getLongValue(), parser.getExtra(), null);
                        }
                    });
                    break;
                }
                case 10082:
                case 10083:
                case 10084:
                case 10085:
                case 10086:
                    if (result.getCode() == 0L) {
                    }
                    break;
                case 10091:
                    if (vipInviteDialog != null && vipInviteView != null && vipInviteDialog.isShowing()) {
                        updateVipInviteDialog();
                    }
                    break;
                // The held string is parsed as a balance. It only raises the stored money: stored
                // 100 and "250" give 250, then the dialog refreshes. A string that is not a number
                // is logged.
                case 10005030: {
                    ParseResultHolder parser = (ParseResultHolder) result;
                    if (!TextUtils.isEmpty(parser.getStringValue())) {
                        try {
                            if (vipInviteDialog != null && vipInviteView != null && vipInviteDialog.isShowing()) {
                                long balance = Long.parseLong(parser.getStringValue());
                                if (AppSettings.getInstance().getMoney() < balance) {
                                    AppSettings.getInstance().setMoney(balance);
                                }
                                updateVipInviteDialog();
                            }
                        } catch (NumberFormatException e) {
                            Logger.error(TAG8, e.getMessage());
                        }
                    }
                    break;
                }
                case 40000025:
                    ((MeshowRoomAction) getRoom()).reloadRoom();
                    onReload();
                    break;
                default:
                    break;
            }
        } else if (result.getState() == 10003001) {
            if (result.isSuccess()) {
                HoriManagerHub.getInstance().onFollowResult(true, ((FollowFansParser) result).getFollowId());
            }
        } else if (result.getState() == 10003002) {
            if (result.isSuccess()) {
                HoriManagerHub.getInstance().onFollowResult(false, ((FollowStatusParser) result).getUserId());
            }
        } else if (result.getState() == 10005002) {
            // Only the current room with a valid activity handles the nickname result. The loading
            // dialog is closed first.
            if (isCurrentRoom() && CommonUtil.isActivityValid(getActivity())) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // 异地登录也返回成功
                if (result.getCode() != 0L && result.getCode() != 30001047L) {
                    ((MeshowRoomAction) getRoom()).sendMessage(RoomMessageBuilder.build(10010318, 3, 0L, ""));
                } else {
                    ((MeshowRoomAction) getRoom()).sendMessage(RoomMessageBuilder.build(10010318, 2, 0L, ""));
                    // Results for this tag are reported on message 10010318: status 3 for failure
                    // and status 2 for success. The nickname dialog's cancel button sends status 1
                    // on the same message. On success, the reload waits 500 ms, and getRoom()
                    // is checked again when the delay ends.
                    if (mainHandler != null) {
                        mainHandler.postDelayed(() -> {
                            if (getRoom() != null) {
                                ((MeshowRoomAction) getRoom()).reloadRoom();
                            }
                        }, 500L);
                    }
                }
            }
        } else if (result.getState() == 10005010) {
            // The VIP purchase result is reported on message 10010315: status 2 on success,
            // followed by a toast and a reload after 500 ms; status 3 on failure. Code 5100105
            // gets its own failure toast.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (result.getCode() == 0L) {
                ((MeshowRoomAction) getRoom()).sendMessage(
                        RoomMessageBuilder.build(10010315, 2, vipInviteInfo.getInviteId(), vipInviteInfo.getInviteKey()));
                CommonUtil.showToast(R.string.kk_room_be_invited_vip_success);
                if (mainHandler != null) {
                    mainHandler.postDelayed(() -> {
                        if (getRoom() != null) {
                            ((MeshowRoomAction) getRoom()).reloadRoom();
                        }
                    }, 500L);
                }
            } else {
                ((MeshowRoomAction) getRoom()).sendMessage(
                        RoomMessageBuilder.build(10010315, 3, vipInviteInfo.getInviteId(), vipInviteInfo.getInviteKey()));
                if (result.getCode() == 5100105L) {
                    CommonUtil.showToast(R.string.kk_room_be_invited_vip_failed_need_not);
                } else {
                    CommonUtil.showToast(R.string.kk_room_be_invited_vip_failed);
                }
            }
        }
    }

    /**
     * Callbacks throughout this class cast getRoom() to MeshowRoomAction,
     * so an override must still return one.
     */
    public MeshowRoomAction newRoomAction() {
        // Default action that handles this fragment's room requests.
        return new DefaultRoomAction(this);
    }

    /**
     * 主播进入其他房间昵称修改提示
     */
    private void showModifyNickDialog(Bundle bundle) {
        // Any nickname dialog already showing is closed, and a new one is built. Confirming queues
        // a profile change with the new nickname and the stored gender and portrait, and shows the
        // loading dialog until onResult gets state 10005002.
        if (bundle != null && !((BaseKKRoom) getRoomInfo()).isFinishing()) {
            if (nicknameDialog != null && nicknameDialog.isShowing()) {
                nicknameDialog.dismiss();
            }
            nicknameDialog = new BuyVipDialogBuilder(getRoomInfo());
            nicknameDialog.setTitle(R.string.kk_room_invited_modify_nick_title);
            nicknameDialog.setMessage(buildModifyNickText(bundle));
            nicknameDialog.setPositiveButton(R.string.kk_room_invited_modify_nick_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RoomMember userInfo = new RoomMember();
                    userInfo.setNickname(bundle.getString("newNickname"));
                    userInfo.setGender(AppSettings.getInstance().getGender());
                    userInfo.setPortrait(AppSettings.getInstance().getPortrait());
                    TaskQueue.getInstance().add(new ModifyProfileReq(userInfo));
                    BaseMeshowFragment.this.loadingDialog.setMessage(BaseMeshowFragment.this.getResString(R.string.kk_modifying_nickname));
                    BaseMeshowFragment.this.loadingDialog.show();
                    dialog.dismiss();
                }
            });
            nicknameDialog.setNegativeButton(R.string.kk_room_invited_buy_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((MeshowRoomAction) BaseMeshowFragment.this.getRoom())
                            .sendMessage(RoomMessageBuilder.build(10010318, 1, 0L, ""));
                }
            });
            // The dialog cannot be cancelled, so one of its two buttons must be chosen.
            nicknameDialog.setCancelable(Boolean.valueOf(false));
            nicknameDialog.create().show();
        }
    }

    /**
     * For example, with old nickname "A" and new nickname "B", the text is the old label, "A", a
     * newline, the new label and "B". The span covers from the end of the prefix to the end, so
     * only "B" is coloured. A null bundle gives empty text.
     */
    private CharSequence buildModifyNickText(Bundle bundle) {
        CharSequence modifyString;
        if (bundle == null) {
            modifyString = "";
        } else {
            String modify = getResString(R.string.kk_room_invited_modify_nick_old) + bundle.getString("oldNickname") + "\n"
                    + getResString(R.string.kk_room_invited_modify_nick_new);
            String modifyNick = bundle.getString("newNickname");
            SpannableStringBuilder modifyStringBuilder = new SpannableStringBuilder(modify + modifyNick);
            modifyString = modifyStringBuilder;
            try {
                // Spannable.SPAN_INCLUSIVE_INCLUSIVE
                modifyStringBuilder.setSpan(new ForegroundColorSpan(ResourceUtil.getColorRes(R.color.kk_ffb300)),
                        modify.length(), (modify + modifyNick).length(), 34);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modifyString;
    }

    /**
     * After the superclass handles the request, the other room opens with the entry source and
     * from-value stored in EnterFromManager.
     */
    @Override
    public void onOtherRoom(long roomId, int roomSource, int screenType) {
        super.onOtherRoom(roomId, roomSource, screenType);
        CommonUtil.openRoom(getRoomInfo(), roomId, roomId, roomSource, screenType,
                EnterFromManager.getInstance().getEnterFrom(), EnterFromManager.getInstance().getFrom());
    }

    /**
     * Called first in initManagers. The result is stored in roomMgr.
     */
    protected abstract T createRoomManager();

    /**
     * Called once, from the first onCreateView. The returned view is kept as rootView.
     */
    protected abstract View inflateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
