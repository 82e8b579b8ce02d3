/*
 * Drives the on-mic vertical room screen on RoomPkFragment, keeping the app's foreground state and
 * the player's video in step with the local user's seat. initSubModules builds an OnMicManager
 * around the room and a permission handler that checks login and requests camera and microphone
 * access. Seat, template, message, audio and tab events from the socket listener go to the
 * VertGroupManager singleton. Seat changes also update the GiftPanelManager's list. The keyboard
 * hook replays stored chat-height offsets and then clears them, and onDestroy drops the cover
 * listener and resets those offsets.
 */
package com.galmeto.meshow.room.UI.vert;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.sns.socket.DelegatingSocketListener;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserRecord;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.kkcommon.util.permission.PermissionText;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseMicPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomComponent;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertMicManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertMicPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.VideoCoverManager;
import com.galmeto.meshow.room.onmic.OnMicManager;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.dispatch.RoomVoteListener;
import com.galmeto.meshow.room.struct.VoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the on-mic vertical screen live streaming room.
 */
public class MicVertFragment extends RoomPkFragment {
    private static final String TAG = MicVertFragment.class.getSimpleName();
    /**
     * Updated by the socket listener's onVisibilityChanged to the latest blocked flag.
     */
    boolean isAudioBlocked = false;
    private OnMicManager onMicManager;


    /**
     * Defaults to the shared no-op MoveListener instance.
     */
    private RoomCallbacks.MoveListener defaultMoveListener = NoopHandler.INSTANCE;


    /**
     * Cover callbacks returned by createVideoCallback. Follow clicks request room info for the
     * clicked user, profile clicks show that user's info, and layout changes and close do nothing.
     * Set to null in onDestroy.
     */
    private VideoCoverManager.CoverListener micListener = new VideoCoverManager.CoverListener() {
        @Override
        public void onFollowClick(long userId) {
            requestRoomInfo(userId);
        }

        @Override
        public void onLayoutChanged(RelativeLayout.LayoutParams lp) {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onProfileClick(long userId) {
            showUserInfo(userId);
        }
    };
    /**
     * Chat-height offsets consumed by onKeyboardHidden: deltaX and deltaY are applied once and
     * zeroed, and a positive height sets the chat height outright.
     */
    private int deltaX = 0;
    private int deltaY = 0;
    private int height = 0;
    /**
     * Handler given to OnMicManager. Login readiness goes through checkLoginOrPrompt(true), and
     * requestPermissions asks for camera and microphone together; the layout, dismiss and hide
     * callbacks do nothing.
     */
    RoomCallbacks.PermissionHandler permissionListener = new RoomCallbacks.PermissionHandler() {
        @Override
        public boolean isLoginReady() {
            return checkLoginOrPrompt(true);
        }

        @Override
        public void onLayoutChanged(int dx, int dy, int width, int height) {


        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void requestPermissions() {
            PermissionBuilder.with(getActivity())
                    .setOptions(true, false)
                    .addPermission(PermissionText.Group.CAMERA)
                    .addPermission(PermissionText.Group.MICROPHONE)
                    .request(new PermissionListener() {
                        @Override
                        public void onDenied(List<String> permissionName, boolean isForever) {
                            // The microphone explanation dialog appears only for a permanent
                            // denial while microphone permission is still missing. A one-time
                            // denial, or a permanent denial that left the microphone granted,
                            // shows nothing.
                            if (isForever && !CommonUtil.hasMicPermission()) {
                                CommonUtil.showPermissionDialogForActivity(PermissionText.Messages.MICROPHONE, false);
                            }
                        }

                        @Override
                        public void onGranted(List<String> permissionName, boolean isAll) {

                        }
                    });
        }
    };

    RoomCallbacks.EmptyRoomCallback emptyRoomListener = new RoomCallbacks.EmptyRoomCallback() {

    };

    /**
     * Logs cancel and end under the TEST tag; start does nothing.
     */
    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            AppLog.logInfo("TEST", "onAnimationCancel **** ");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AppLog.logInfo("TEST", "onAnimationEnd **** ");
        }
    };

    @Override
    protected LogoManager createRoomDelegate() {
        return initLoadingDialog();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates whatever getLayoutId returns, so a subclass can swap the layout by overriding
        // that method alone.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * The layout createRoomView inflates.
     */
    protected int getLayoutId() {
        return R.layout.kk_meshow_vert_for_mic;
    }

    @Override
    protected AutoJumpManager initLoadingDialog() {
        // Same AutoJumpManager construction as the other vertical fragments; createRoomDelegate
        // returns it.
        return new AutoJumpManager(getRoomInfo(), getRootView());
    }


    @Override
    protected GiftPanelController createGiftMgr() {
        // Passes createSeatListener(), so fetched members reach this manager's gift list through
        // the wrapper below.
        return new GiftPanelManager(getRoomInfo(), this.rootView, createSeatListener(), this.roomListener, activeDialog, getRoomUserId(), getRoomSource(), getRoom());
    }

    @Override
    public void onRoomChanged(int reason, boolean isSuccess, long userId, int status) {
        // Unlike AudioVertFragment, event 0 restores the foreground state and shows the video
        // before the base handler runs.
        if (reason == 0) {
            KKCommonApplication.getInstance().onEnterForeground();
            this.playerMgr.setVideoVisible(true);
        }
        super.onRoomChanged(reason, isSuccess, userId, status);
    }

    @Override
    protected void onRoomIdle() {
        super.onRoomIdle();

    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
    }


    @Override
    protected void initSubModules() {
        super.initSubModules();
        // room must be a RoomControl for this cast. The permission handler above supplies login
        // checks and permission requests to the mic manager.
        onMicManager = new OnMicManager(rootView, (RoomControl) room, permissionListener);
    }


    @Override
    protected VideoCoverManager.CoverListener createVideoCallback() {
        // Returns the micListener field itself, which is null once onDestroy has run.
        return micListener;
    }

    @Override
    public void onKeyboardHidden(int height, int keyboardHeight) {
        super.onKeyboardHidden(height, keyboardHeight);
        // Runs on the main thread after the base handling. deltaX is added to the chat height and
        // deltaY subtracted, each then cleared so it applies once, and a positive height finally
        // sets the chat height outright.
        postToMain((Runnable) () -> {
            if (deltaX != 0 && chatFragmentMgr != null) {
                chatFragmentMgr.adjustChatHeight(deltaX);
                deltaX = 0;
            }
            if (deltaY != 0 && chatFragmentMgr != null) {
                chatFragmentMgr.adjustChatHeight(-deltaY);
                deltaY = 0;
            }
            // The chat height is the screen's longer side minus 83dp, the stored height, the gift
            // panel height (50dp when the panel reports 0) and the status bar. For example, 2340 −
            // 249 (83dp) − 300 − 150 (50dp, panel at 0) − 72 = 1569px.
            if (this.height > 0 && chatFragmentMgr != null)
                chatFragmentMgr.setChatHeight(AppEnvironment.screenMaxSide - CommonUtil.dpToPx(83.0F) - this.height - (giftMgr.getPanelHeight() == 0 ? CommonUtil.dpToPx(getRoomInfo(), 50.0F) : giftMgr.getPanelHeight()) - AppEnvironment.statusBarHeight);
        });
    }

    @Override
    protected RoomMemMenuPop.MenuActionListener getReportListener() {
        RoomMemMenuPop.MenuActionListener menuListener = super.getReportListener();
        // Delegates each menu callback to the base listener except onAttention, which refreshes
        // the user and records a logged page event. onDismiss additionally re-initialises through
        // reinitFlag and clears gameMgr when each exists.
        return new RoomMemMenuPop.UserMenuListener() {
            @Override
            public void onAttention(long userId) {
                refreshUserInfo(userId);
                RemarkReporter.insertNormalPageLogged("303", "30316");
            }

            @Override
            public void onMenuAction(int action, long userId, String actionType, boolean isLive, String abtestExtra, boolean roomNvip) {
                menuListener.onMenuAction(action, userId, actionType, isLive, abtestExtra, roomNvip);
            }

            @Override
            public void onSelfReport(UserRecord detailInfo) {
                menuListener.onSelfReport(detailInfo);
            }

            @Override
            public void onReport(UserRecord detailInfo) {
                menuListener.onReport(detailInfo);
            }

            @Override
            public void onDismiss() {
                menuListener.onDismiss();
                if (reinitFlag != null) {
                    reinitFlag.onReinit();
                }
                if (gameMgr != null) {
                    gameMgr.clear();
                }
            }
        };
    }


    @Override
    public void onDestroy() {
        // After base teardown, the cover listener is dropped, the pending chat offsets are reset,
        // and the app is marked foreground.
        super.onDestroy();
        micListener = null;
        deltaX = deltaY = height = 0;
        KKCommonApplication.getInstance().onEnterForeground();
    }

    @Override
    protected BaseMicPresenter createAnimationMgr() {
        // The presenter gets the same 83dp offset that onKeyboardHidden subtracts when computing
        // the chat height.
        return new VertMicPresenter(getRoomInfo(), rootView, getRoomUserId(), CommonUtil.dpToPx(83.0F), getPermissionListener(), true);
    }

    @Override
    protected RoomCallbacks.PanelCallback createSeatListener() {
        // Same wrapping as AudioVertFragment: room info for userId is added to the gift list only
        // when giftMgr is a GiftPanelManager.
        return new RoomCallbacks.GiftCallback(super.createSeatListener()) {
            @Override
            public void onMemberFetched(long userId) {
                RoomInfoPool.fetchRoomInfo(new RoomInfoPool.RoomKey(userId), member -> {
                    if (giftMgr instanceof GiftPanelManager) {
                        ((GiftPanelManager) giftMgr).addGiftToList(member);
                    }
                });
            }
        };
    }

    @Override
    protected BaseRoomComponent createScrollMgr(View root) {

        // Same top-line callback as AudioVertFragment. getRoom() must be a RoomControl for the
        // cast when the VertMicManager is built.
        VertFragment.TopLineCallback topListener = new VertFragment.TopLineCallback(createTaskCallback()) {
            @Override
            public void onRoomAction() {
                playerMgr.hideVideo();
                RemarkReporter.insertNormalPage(getRoomInfo(), "300", "30005");
            }

            @Override
            public void execute() {
                requestRoomInfo(getRoomUserId());
            }

            @Override
            public void onCleanup() {
                super.onCleanup();
            }
        };
        return new VertMicManager((RoomControl) getRoom(), getActivity(), root, topListener);
    }


    @Override
    protected void onRoomHidden() {
        // Hides the video and records page event 300/30005, as onRoomAction does.
        playerMgr.hideVideo();
        RemarkReporter.insertNormalPage(getRoomInfo(), "300", "30005");
    }

    @Override
    protected RoomCallbacks.SlipCallback createSlipCallback() {
        // Both slide callbacks pass straight to the base, so slides keep the base behaviour here.
        return new RoomCallbacks.SlipCallbackWrapper(super.createSlipCallback()) {
            @Override
            public void onSlideEnd() {
                super.onSlideEnd();
            }

            @Override
            public void onSlide(float deltaX, float deltaY) {
                super.onSlide(deltaX, deltaY);
            }

        };
    }

    /**
     * Most recent listener built by getSocketHandler.
     */
    private DelegatingSocketListener roomSocketHandler;

    @Override
    public MessageListener getSocketHandler() {
        // Each call builds a new RoomVoteListener around the base handler and replaces
        // roomSocketHandler, whereas VertFragment builds one only when none exists yet.
        roomSocketHandler = new RoomVoteListener(super.getSocketHandler()) {

            @Override
            public void onMicTemplate(int money) {
                // The template value is passed on as a seat change to the group manager.
                VertGroupManager.getInstance().onSeatChanged(money);
            }

            @Override
            public void onSeatRemoved(long userId, int state) {
                // Updates the group state and removes the user's gift entry; giftMgr must be a
                // GiftPanelManager for the cast, as createGiftMgr returns here. If the removed
                // user is the local user, the app returns to foreground and the video is shown
                // again.
                VertGroupManager.getInstance().onUserStateChanged(userId, state);
                ((GiftPanelManager) giftMgr).removeGiftById(userId);
                if (userId == AppSettings.getInstance().getUserId()) {
                    KKCommonApplication.getInstance().onEnterForeground();
                    playerMgr.setVideoVisible(true);
                }
            }

            @Override
            public void onSeatChanged(long roomId, int count) {
                // Count, user-list, seat-operation and message events go to VertGroupManager
                // unchanged.
                VertGroupManager.getInstance().onUserCountChanged(roomId, count);
            }

            @Override
            public void onUsersChanged(long roomId, ArrayList<Long> userIds, ArrayList<Long> states) {
                VertGroupManager.getInstance().onUserListUpdated(roomId, userIds, states);
            }

            @Override
            public void onSeatUpdate(long operation, int source) {
                VertGroupManager.getInstance().onUserEvent(operation, source);
            }

            @Override
            public void onMessage(String message) {
                VertGroupManager.getInstance().onMessage(message);
            }

            @Override
            public void onClear() {
                // Ending the mic session restores the foreground state and makes the video
                // visible, whoever was on the mic.
                VertGroupManager.getInstance().onMicLiveEnd();
                KKCommonApplication.getInstance().onEnterForeground();
                playerMgr.setVideoVisible(true);
            }

            @Override
            public void onReset() {
                VertGroupManager.getInstance().onReset();
                // After the group reset, the VIP tip dialog is posted to the main thread.
                postToMain((Runnable) () -> showVipTips());
            }

            @Override
            public void onVisibilityChanged(boolean isBlocked) {
                // Stores the flag on this fragment as well as forwarding it. Only unblocking marks
                // the app foreground; blocking leaves that state unchanged.
                VertGroupManager.getInstance().onAudioChanged(isBlocked);
                MicVertFragment.this.isAudioBlocked = isBlocked;
                if (!isBlocked) {
                    KKCommonApplication.getInstance().onEnterForeground();
                }
            }

            @Override
            public void onNotice(String message) {
                // Notices reach the group manager as text input.
                VertGroupManager.getInstance().onTextInput(message);
            }

            @Override
            protected void onCheckLogin() {
                checkLoginOrPrompt(true);
            }

            // The new live member becomes the gift panel's current entry, through the same
            // GiftPanelManager cast.
            @Override
            public void onLiveItemAdded(RoomMember result) {
                ((GiftPanelManager) giftMgr).setCurrentGift(result);
                // When the local user goes live, the app is marked background and video hidden
                // until onClear or onSeatRemoved reverses it.
                if (result.getUserId() == AppSettings.getInstance().getUserId()) {
                    KKCommonApplication.getInstance().onEnterBackground();
                    playerMgr.setVideoVisible(false);
                }
            }

            @Override
            public void onIndexChanged(int index) {
                // Tab index changes go to the group manager.
                VertGroupManager.getInstance().onTabChanged(index);
            }

            // Vote events are received, but this fragment takes no action on them.
            @Override
            public void onVoteStarted(VoteInfo voteInfo) {

            }

            @Override
            public void onVoteDetailReceived(VoteInfo voteInfo) {

            }

            @Override
            public void onVoteEnded(long state, long userId) {

            }

            @Override
            public void onVoteResultReceived(VoteInfo votedLiveInfo) {

            }

            @Override
            public void onVoteTotalUpdated(long ticket, long count, long countRply, int color) {

            }

        };
        return roomSocketHandler;
    }

    private void showVipTips() {
        // getRoomInfo() must be a BaseKKRoom for the message lookup. The positive button calls
        // showReportDialog with the room user id and 0, and touching outside cancels the dialog.
        new CommonDialog.Builder(getRoomInfo())
                .setMessage(((BaseKKRoom) getRoomInfo()).getString(R.string.onlive_not_vip_tips))
                .setPositiveButtonRes(R.string.onlive_buy_vip, dialog -> {
                    showReportDialog(getRoomUserId(), 0);
                })
                .setCanceledOnTouchOutside(true)
                .build()
                .show();
    }
}
