package com.galmeto.meshow.room.UI.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.MeshowRoomAction;
import com.galmeto.kkcommon.room.callback.DefaultRoomAction;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.flyway.BaseRunway;
import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftSendParser2;
import com.galmeto.kkcommon.sns.socket.parser.RoomCountParser;
import com.galmeto.meshow.room.sns.parser.RoomMemParser;
import com.galmeto.meshow.room.struct.HotRoomInfo;
import com.galmeto.meshow.room.struct.RankInfo;
import com.galmeto.meshow.room.struct.RoomUserItem;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.PendingMessageHolder;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseMicPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomComponent;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.ChatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPlayManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomBoxPopManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupController;
import com.galmeto.meshow.room.UI.vert.mgr.RankPopupHolder;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRankManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRunwayManager;
import com.galmeto.meshow.room.UI.vert.mgr.VideoCoverManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VideoPlayerManager;
import com.galmeto.meshow.room.UI.vert.mgr.ViewPanel;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomUserInfoView;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;

import java.util.ArrayList;

/**
 * Base of the vertical room fragments. On top of the shared room managers it builds the vertical
 * sub modules (chat, gift, audience, rank, mic, ...) through the create*Mgr factories, which the
 * room types override. Subclasses supply the root view and the loading delegate.
 */
public abstract class MeshowRoomFragment extends BaseMeshowFragment<LogoManager> {

    /**
     * Plays and hides the room's video through the room action.
     */
    protected VideoPlayerManager playerMgr;
    protected ChatPanel chatFragmentMgr;
    protected GiftPanelController giftMgr;
    /**
     * Plays the animations of the gifts sent in the room while the room is in view.
     */
    protected GiftPlayManager giftPlayMgr;
    protected BaseRoomPresenter anchorMgr;
    protected ViewPanel floatMgr;
    protected NoVideoViewManager liveStateMgr;
    protected BaseRoomComponent scrollMgr;
    protected RankPopupHolder rankPanelMgr;
    protected RoomAudienceManager pkMgr;
    protected RoomRunwayManager rankMgr;
    protected BaseMicPresenter animationMgr;
    protected VideoCoverManager videoCoverMgr;
    protected RoomBoxPopManager luckyGiftMgr;
    /**
     * The room's game and the mic room's restart hook; the member menu's dismiss resets them when
     * a room type sets them.
     */
    protected RoomGameManager gameMgr;
    protected ReinitListener reinitFlag;
    /**
     * The dialog handed to the gift panel; it is dismissed with the fragment.
     */
    protected Dialog activeDialog;
    protected Dialog gotoProgramDialog;
    /**
     * Work that waits for a room id above 0; run and cleared when one arrives.
     */
    protected PendingAction activityHelper;
    protected long lastRoomId = -1;
    protected boolean keyboardVisible = false;
    /**
     * The socket handler a subclass builds once and then reuses.
     */
    protected MessageListener roomSocketListener;

    protected RoomCallbacks.SlipListener slipListener = new RoomCallbacks.SlipListener() {
    };

    /**
     * The room box's listener: a ready box is opened over the room's connection (10010428), whose
     * answer, the props it held, comes back as the opened box; a box that isn't ready asks for login.
     */
    protected RoomCallbacks.BoxListener boxListener = new RoomCallbacks.BoxListener() {
        @Override
        public boolean needLogin() {
            return checkLogin();
        }

        @Override
        public void onBoxPopHidden() {
        }

        @Override
        public void onBoxPopShown() {
        }

        @Override
        public void onBoxResultDismissed() {
        }

        @Override
        public void onBoxResultShown() {
        }

        @Override
        public void openBox() {
            ((MeshowRoomAction) getRoom()).sendMessage(SocketMessageBuilder.buildMsg10010428());
        }
    };

    /**
     * Given to the rank runway and to the rank popups: the runway's rank entry opens the rank
     * popup, and a user picked in a rank list opens that user.
     */
    protected RoomListeners.OnUserSelectListener roomEventListener = new RoomListeners.OnUserSelectListener() {
        @Override
        public void onRankClick() {
            if (rankPanelMgr != null) {
                rankPanelMgr.showMainPopup();
            }
        }

        @Override
        public void onGuardClick() {
            if (rankPanelMgr != null) {
                rankPanelMgr.showSecondaryPopup();
            }
        }

        @Override
        public void onRankInfo(RankInfo rankInfo) {
        }

        @Override
        public void onSelect() {
        }

        @Override
        public void onRefresh(long id) {
            refreshUserInfo(id);
        }

        @Override
        public void onChange(HotRoomInfo info) {
        }

        @Override
        public void onClose() {
            hideTransientPanels();
        }

        @Override
        public void onShow() {
            hideInputPanels();
        }
    };

    protected RoomCallbacks.Listener mediaListener = new RoomCallbacks.Listener() {
        @Override
        public void onShow() {
            hideInputPanels();
        }

        @Override
        public void onClose() {
            onDialogDismissed();
        }
    };

    /**
     * The chat panel's input: a message typed and sent goes out over the room's connection, as a
     * user who still has to log in is sent to log in first.
     */
    protected RoomCallbacks.ChatInputCallback chatInputCallback = new RoomCallbacks.ChatInputCallback() {
        @Override
        public void collapseInput() {
            if (chatFragmentMgr != null) {
                chatFragmentMgr.hideInputBar();
            }
        }

        @Override
        public void sendMessage(String message) {
            ((MeshowRoomAction) getRoom()).sendMessage(message);
            if (chatFragmentMgr != null && chatFragmentMgr.getInputBar() != null) {
                chatFragmentMgr.getInputBar().clearInput();
            }
        }

        @Override
        public void onEmotionClick(boolean emotionShown) {
            // No emotion panel is built for the vertical room.
        }

        @Override
        public void showVerifyPrompt() {
            CommonUtil.showNeedBindPhoneDialog(getRoomInfo(), R.string.kk_chat_check_phone_hint);
        }

        @Override
        public boolean checkLogin(boolean showLogin) {
            return MeshowRoomFragment.this.checkLogin(showLogin);
        }

        @Override
        public void hideEmotionPanel() {
            // See onEmotionClick.
        }

        @Override
        public void showEmotionPanel() {
            // See onEmotionClick.
        }
    };

    private RoomCallbacks.TaskCallback taskCallback = new RoomCallbacks.TaskCallback() {
        @Override
        public void onAudience() {
            if (pkMgr != null) {
                pkMgr.showPopup();
            }
        }

        /**
         * The room's owner reported on the report screen, as the user card's report (operation 4)
         * does it.
         */
        @Override
        public void onReportClick() {
            getUserCardListener().onOperation(4, getRoomUserId(), roomBean == null ? null : roomBean.getNickname(), false, null, false);
        }

        @Override
        public void onShare() {
            ((MeshowRoomAction) getRoom()).share(0, null);
        }

        @Override
        public void onExit() {
            ((MeshowRoomAction) getRoom()).exitRoom();
        }
    };

    private RoomCallbacks.ManagerCallback managerCallback = new RoomCallbacks.ManagerCallback() {
        @Override
        public void onAudience() {
            taskCallback.onAudience();
        }

        @Override
        public void onReportClick() {
            taskCallback.onReportClick();
        }

        @Override
        public void onShare() {
            taskCallback.onShare();
        }

        @Override
        public void onExit() {
            taskCallback.onExit();
        }
    };

    private RoomMemMenuPop.MenuActionListener reportListener = new RoomMemMenuPop.MenuActionListener() {
        @Override
        public void onMenuAction(int action, long userId, String nickName, boolean isStealth, String avatar, boolean isStarUser) {
        }

        @Override
        public void onDismiss() {
            onDialogDismissed();
        }

        @Override
        public void onSelfReport(UserRecord userRecord) {
            showReportDialog(userRecord.id, 1);
        }

        @Override
        public void onReport(UserRecord userRecord) {
            showReportDialog(userRecord.id, 0);
        }
    };

    /**
     * The loading delegate; it becomes the room manager of the base.
     */
    protected abstract LogoManager createRoomDelegate();

    protected abstract View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected LogoManager createRoomManager() {
        return createRoomDelegate();
    }

    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRoomView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initManagers() {
        // the vertical managers register with this group as they are built (same key as the hub's)
        VertGroupManager.initGroup(getScreenType() >> 2);
        super.initManagers();
        initSubModules();
        VertGroupManager.getInstance().flushPending();
    }

    /**
     * The room's live mode 0 (the room offline): its managers hear the room idle, the actor's video
     * hidden and the actor offline; any other mode brings the video and the actor back.
     */
    @Override
    protected void onRoomIdle() {
        super.onRoomIdle();
        VertGroupManager.getInstance().onRoomState(mgr -> {
            mgr.onRoomIdle();
            mgr.onHideVideo();
            mgr.onOffline();
        });
    }

    @Override
    protected void onRoomActive() {
        super.onRoomActive();
        VertGroupManager.getInstance().onRoomState(mgr -> {
            mgr.onResumeVideo();
            mgr.onOnline();
        });
    }

    /**
     * Builds the vertical sub modules. A factory that returns null leaves its module out.
     */
    protected void initSubModules() {
        playerMgr = new VideoPlayerManager((MeshowRoomAction) getRoom());
        chatFragmentMgr = createBubbleMgr();
        if (chatFragmentMgr != null) {
            chatFragmentMgr.setRoomCallbacks(chatInputCallback);
        }
        giftMgr = createGiftMgr();
        giftPlayMgr = new GiftPlayManager(getContext(), rootView, getRoomId(), getTopOffset(), stateChecker, true);
        anchorMgr = createAnchorMgr(rootView, avatarListener, getContext());
        floatMgr = createFloatMgr();
        liveStateMgr = createLiveStateMgr();
        scrollMgr = createScrollMgr(rootView);
        rankPanelMgr = createMessageMgr();
        pkMgr = createPkMgr();
        rankMgr = createRankMgr();
        animationMgr = createAnimationMgr();
        luckyGiftMgr = new RoomBoxPopManager(getContext(), roomListener, rootView, boxListener);
        popupController = new RoomPopupController(getContext(), rootView, roomListener, null);
        VideoCoverManager.CoverListener coverListener = createVideoCallback();
        if (coverListener != null) {
            videoCoverMgr = new VideoCoverManager(rootView, getTopOffset(), coverListener);
        }
    }

    protected ChatPanel createBubbleMgr() {
        return new ChatPanel(getContext(), getRoom(), rootView, getChatMsgListener());
    }

    protected ChatItem.ChatItemListener getChatMsgListener() {
        return chatMsgListener;
    }

    protected GiftPanelController createGiftMgr() {
        return new GiftPanelController(getContext(), rootView, createSeatListener(), roomListener, activeDialog, getRoomUserId(), getRoomState(), getRoom());
    }

    protected BaseRoomPresenter createAnchorMgr(View rootView, RoomCallbacks.ActorCallback listener, Context context) {
        return new BaseRoomPresenter<RoomUserInfoView>(rootView, new RoomCallbacks.ActorCallbackAdapter(listener) {}, context) {
            @Override
            protected RoomUserInfoView createView() {
                return new RoomUserInfoView();
            }
        };
    }

    protected ViewPanel createFloatMgr() {
        return null;
    }

    protected NoVideoViewManager createLiveStateMgr() {
        return null;
    }

    protected BaseRoomComponent createScrollMgr(View root) {
        return null;
    }

    protected RankPopupHolder createMessageMgr() {
        return new RoomRankManager(rootView, getContext(), roomEventListener, null, this);
    }

    protected RoomAudienceManager createPkMgr() {
        return new RoomAudienceManager(getContext(), rootView, createVideoListener());
    }

    protected RoomRunwayManager createRankMgr() {
        return null;
    }

    protected BaseMicPresenter createAnimationMgr() {
        return null;
    }

    protected VideoCoverManager.CoverListener createVideoCallback() {
        return null;
    }

    protected RoomCallbacks.PanelCallback createSeatListener() {
        return new RoomCallbacks.PanelCallback() {
            @Override
            public void onOpen() {
                hideInputPanels();
            }

            @Override
            public void onClose() {
                ((MeshowRoomAction) getRoom()).onPanelHidden();
                onDialogDismissed();
            }

            @Override
            public boolean isBusy() {
                return checkLogin(true);
            }

            @Override
            public void onGiftIconClick() {
                CommonUtil.openPaymentMethods(getRoomInfo(), getRoomId());
                onRechargeClick();
            }

            @Override
            public void setPanelVisible(boolean visible) {
                // The vertical room marks waiting stock gifts only inside the gift popup (its
                // arrow, which the panel sets itself); the room has no mark of its own.
            }

            @Override
            public void onPanelCleared() {
                CommonUtil.hideSoftInputForActivity(getRoomInfo());
            }

            @Override
            public void showRecharge() {
                CommonUtil.openPaymentMethods(getRoomInfo(), getRoomId());
            }

            @Override
            public void enqueuePending(PendingMessageHolder.PendingMessage message) {
                if (chatFragmentMgr != null) {
                    chatFragmentMgr.addPendingMessage(message);
                }
            }

            @Override
            public boolean canHandle() {
                return isAdded();
            }

            @Override
            public void onGiftNumInputShown() {
                hideInputPanels();
            }

            @Override
            public boolean isPanelDisabled() {
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onGiftPopDismiss() {
                // Nothing of the room waits on the popup; a real close comes as onClose.
            }

            @Override
            public void onContinueViewShown() {
                // The combo button covers nothing of the room's own views.
            }

            @Override
            public void onContinueViewHidden() {
                // See onContinueViewShown.
            }
        };
    }

    protected RoomCallbacks.SlipCallback createSlipCallback() {
        return new RoomCallbacks.SlipCallback() {
            @Override
            public void onSlide(float deltaX, float deltaY) {
                hideTransientPanels();
            }

            @Override
            public void onSlideEnd() {
            }
        };
    }

    /**
     * The audience list's callback. Member pages are asked for over the room connection; the
     * members arrive with the room's member list message.
     */
    protected RoomCallbacks.VideoListener createVideoListener() {
        return new RoomCallbacks.VideoListener() {
            @Override
            public void onAudioChanged(boolean isBlocked) {
                if (playerMgr != null) {
                    playerMgr.setVideoVisible(!isBlocked);
                }
            }

            @Override
            public void loadPage(int page) {
                requestMembers(page * 10, 10);
            }

            @Override
            public void onPopDismiss() {
                onDialogDismissed();
            }

            @Override
            public void requestMembers(int start, int count) {
                loadMoreMembers(start, start + count);
            }

            @Override
            public void showUserInfo(long userId, int from) {
                showUserById(userId);
            }

            /**
             * A mic request goes out at once, so none is ever waiting.
             */
            @Override
            public boolean isProcessing() {
                return false;
            }

            @Override
            public void loadMoreMembers(int start, int end) {
                ((MeshowRoomAction) getRoom()).sendMessage(SocketMessageBuilder.buildRangeRequest(start, end));
            }

            @Override
            public void onUserClick(RoomMember member) {
                showUserCard(member);
            }

            /**
             * Only an application is sent; there is no message that withdraws one.
             */
            @Override
            public void requestMic(boolean apply) {
                if (apply && !checkLogin()) {
                    showMicApply(getRoomId(), 0);
                }
            }
        };
    }

    /**
     * The base handler, with the room's chat messages and gifts added to the chat panel's list and
     * the audience count shown in the info panel.
     */
    @Override
    public MessageListener getSocketHandler() {
        return new DelegatingSocketListener(super.getSocketHandler()) {
            @Override
            public void onChatMessageUpdated(RoomChatMessageParser parser) {
                super.onChatMessageUpdated(parser);
                postToMain(() -> {
                    if (chatFragmentMgr != null) {
                        chatFragmentMgr.addSocketMessage(parser);
                    }
                });
            }

            // the audience count shows in the info panel, as its online count
            @Override
            public void onRoomCount(RoomCountParser parser) {
                super.onRoomCount(parser);
                postToMain(() -> {
                    if (anchorMgr != null) {
                        anchorMgr.setTab(parser.getUserCount());
                    }
                });
            }

            // a gift shows in the chat panel's list as the base shows its gift line: while the room is live
            @Override
            public void onGiftMessage(GiftMessageParser parser) {
                super.onGiftMessage(parser);
                if (roomActive && !inBackground) {
                    postToMain(() -> {
                        if (chatFragmentMgr != null) {
                            chatFragmentMgr.addGiftMessage(parser);
                        }
                    });
                }
            }
        };
    }

    /**
     * The page goes to the audience list.
     */
    @Override
    protected void onRoomMembers(RoomMemParser members) {
        postToMain(() -> {
            if (pkMgr != null) {
                pkMgr.onMemberSnapshot(members);
            }
        });
    }

    protected RoomCallbacks.PermissionHandler getPermissionListener() {
        return null;
    }

    protected RoomCallbacks.TaskCallback createTaskCallback() {
        return taskCallback;
    }

    protected RoomCallbacks.ManagerCallback getManagerCallback() {
        return managerCallback;
    }

    protected RoomMemMenuPop.MenuActionListener getReportListener() {
        return reportListener;
    }

    /**
     * The room action's panel command opens the gift panel.
     */
    @Override
    public void onCommand(int event, String response) {
        super.onCommand(event, response);
        if (event == DefaultRoomAction.CMD_OPEN_PANEL && giftMgr != null) {
            giftMgr.showGiftPanelReady();
        }
    }

    /**
     * Called when a room dialog or popup goes away.
     */
    protected void onDialogDismissed() {
    }

    /**
     * Called when the room view is slid away or covered.
     */
    protected void onRoomHidden() {
    }

    protected void hideTransientPanels() {
        hideInputPanels();
    }

    protected void hideInputPanels() {
        if (inputMgr != null) {
            inputMgr.hide();
        }
        keyboardVisible = false;
    }

    /**
     * Back handling for slides: closes the keyboard or input panel when one is showing.
     */
    protected boolean tryHandleBack() {
        if (keyboardVisible) {
            handleSlipToggle();
            return true;
        }
        return false;
    }

    protected void handleSlipToggle() {
        hideInputPanels();
    }

    protected void onRechargeClick() {
    }

    @Override
    protected void playGiftAnimation(GiftSendParser2 parser) {
        giftPlayMgr.onGiftSend(parser);
    }

    @Override
    protected void onFlywayList(ArrayList<BaseRunway> list) {
        postToMain(() -> {
            if (rankMgr != null) {
                rankMgr.addRunwayMessages(list);
            }
        });
    }

    @Override
    protected void onRankList(ArrayList<RoomUserItem> list, int type) {
        postToMain(() -> {
            if (rankPanelMgr instanceof RoomRankManager) {
                ((RoomRankManager) rankPanelMgr).showRankList(list, type);
            }
        });
    }

    @Override
    protected void onRankItem(RoomUserItem item, int type) {
        postToMain(() -> {
            if (rankPanelMgr instanceof RoomRankManager) {
                ((RoomRankManager) rankPanelMgr).showRankItem(item, type);
            }
        });
    }

    @Override
    protected void onFlywayMessage(GlRunway runway) {
        postToMain(() -> {
            if (rankMgr != null) {
                rankMgr.showRunwayNews(runway);
            }
        });
    }

    protected void createVipListener() {
    }

    /**
     * Called with the room info once it is known.
     */
    protected void onResponse(GiftListInfo roomInfo) {
        VertGroupManager.getInstance().onRoomInfo(roomInfo);
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        if (roomBean != null) {
            onResponse(roomBean);
        }
    }

    protected boolean allowsVideoPlay() {
        return !inBackground;
    }

    protected boolean isChatDisabled() {
        return !allowsChat;
    }

    protected boolean checkLoginOrPrompt(boolean prompt) {
        return checkLogin(prompt);
    }

    protected void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public int getRoomSource() {
        return ((BaseKKRoom) getRoomInfo()).getRoomSource();
    }

    public View getRoomRootView() {
        return rootView;
    }

    public View findRoomView() {
        return rootView;
    }

    /**
     * Opens the user's card; the room owner's info for the room owner's id.
     */
    protected void requestRoomInfo(long userId) {
        showUserById(userId);
    }

    protected void requestRoomDetail(long userId) {
        showUserById(userId);
    }

    protected void refreshUserInfo(long userId) {
        showUserById(userId);
    }

    protected void showUserInfo(long userId) {
        showUserById(userId);
    }

    protected void updateUserStatus(long userId) {
        showUserById(userId);
    }

    protected void showUserInfoPanel(long userId, boolean fromList) {
        showUserById(userId);
    }

    public void onUserCardClick(UserBean info) {
        userCardMgr.showUserCard(info, isSelfOnMic, false);
    }

    public void onUserCardShow(UserBean info, boolean isShowFollow) {
        userCardMgr.showUserCard(info, isSelfOnMic, isShowFollow);
    }

    /**
     * Shows the report dialog for a user of this room.
     */
    public void showReportDialog(long userId, int from) {
        showUserOperateDialog(userId, from);
    }

    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    @Override
    public void onKeyboardShown(int softKeyboardHeight) {
        super.onKeyboardShown(softKeyboardHeight);
        keyboardVisible = true;
        onKeyboardShown();
    }

    @Override
    public void onKeyboardHidden(int height, int keyboardHeight) {
        super.onKeyboardHidden(height, keyboardHeight);
        keyboardVisible = false;
        onKeyboardHidden();
    }

    /**
     * The room shows this fragment (ready) or the other orientation's: the vertical managers are
     * shown with it (VertGroupManager holds the call until they are built).
     */
    @Override
    public void setReady(boolean ready) {
        super.setReady(ready);
        videoChangeListener.setFullScreen(ready);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VertGroupManager.uninitGroup(getScreenType() >> 2);
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        if (gotoProgramDialog != null && gotoProgramDialog.isShowing()) {
            gotoProgramDialog.dismiss();
        }
        activityHelper = null;
    }
}
