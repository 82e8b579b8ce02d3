/*
 * Drives the vertical room while a PK battle is on. initSubModules builds a PK battle view, a PK
 * props panel and a single-PK presenter, and wires them to the fragment through callback objects
 * held in fields. While the PK view reports state one, two or three, the top offset becomes 83dp
 * and the background value becomes 0. Socket events are wrapped in a handler that relays most of
 * them to the VertGroupManager singleton. Two deferred actions are shared state: mPendingTask
 * waits for the PK view to report it is shown, and activityHelper waits for setLastRoomId to
 * deliver an id above zero.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.PkFansParser;
import com.galmeto.kkcommon.sns.socket.parser.PkStatusParser;
import com.galmeto.kkcommon.struct.AwardInfo;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.Range;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.kkcommon.struct.Tag;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertMicPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.BaseMicPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.PkBattleView;
import com.galmeto.meshow.room.UI.vert.mgr.PkPropsPanel;
import com.galmeto.meshow.room.UI.vert.mgr.SinglePkPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.poplayout.PropsPopLayout;
import com.galmeto.meshow.room.poplayout.PkPropsPopup;
import com.galmeto.meshow.struct.SinglePkInfo;
import com.galmeto.meshow.room.sns.dispatch.RoomJsonMessages;
import com.galmeto.meshow.room.sns.dispatch.RoomMessageHandler;

import java.util.ArrayList;
import java.util.Optional;

public class RoomPkFragment extends VertFragment {

    private static final String TAG2 = RoomPkFragment.class.getSimpleName();

    /**
     * Null until initSubModules assigns it. Its state queries decide the top offset, the
     * background value, the room-info message sends and which props popup is used.
     */
    protected PkBattleView mRoomPKManager;
    private PkPropsPanel mRoomGiftManager;
    SinglePkPresenter mPkPanelManager;

    /**
     * Returns the same kind of object as initLoadingDialog, so each call yields a new
     * AutoJumpManager for the current room info and root view.
     */
    @Override
    protected LogoManager createRoomDelegate() {
        return initLoadingDialog();
    }

    /**
     * True only when the PK view exists and reports state one, two or three. getTopOffset,
     * getBackgroundRes (through closeAllDialogs) and the room-info message sends all key off this
     * result. Each call also logs the current PK view.
     */
    public boolean scheduleAnchorCheck() {
        AppLog.logInfo(TAG2, "isHappyPKMode *** mRoomPKManager = " + mRoomPKManager);
        return mRoomPKManager != null && (mRoomPKManager.isStateOne() || mRoomPKManager.isStateTwo() || mRoomPKManager.isStateThree());
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_for_mic, container, false);
    }

    @Override
    protected AutoJumpManager initLoadingDialog() {
        return new AutoJumpManager(getRoomInfo(), getRoomRootView());
    }

    @Override
    protected GiftPanelController createGiftMgr() {
        // A GiftPanelManager is what the seat-click handler in createSeatListener checks for
        // before adding fetched members to the gift list.
        return new GiftPanelManager(getRoomInfo(), rootView, createSeatListener(), roomListener, activeDialog, getRoomUserId(), getRoomState(), getRoom());
    }

    /**
     * The base handling runs first. With a PK view present, a new state of 2 stops the PK. The
     * room's volume is then set from getBackgroundRes, which gives 0 while scheduleAnchorCheck
     * holds.
     */
    @Override
    public void onRoomChanged(int preRoomState, boolean restart, long newRoomID, int newRoomState) {
        super.onRoomChanged(preRoomState, restart, newRoomID, newRoomState);
        if (mRoomPKManager != null) {
            if (newRoomState == 2) {
                mRoomPKManager.stopPk();
            } else if (newRoomState == 1) {
                if (scheduleAnchorCheck()) {
                }
            }

            if (room != null) {
                ((RoomControl) room).setVolume(getBackgroundRes());
            }
        }
    }

    @Override
    protected void initSubModules() {
        super.initSubModules();
        // The PK view must exist before the presenter below. The presenter's start lambda reads
        // the field only when it fires, so it uses whichever PK view is assigned at that moment.
        // The PK view and props panel take mRoomCallback and mMysteryCallback, which are set by
        // their field initializers.
        mRoomPKManager = dismissKeyboard();
        mRoomGiftManager = new PkPropsPanel(getRoomInfo(), rootView, mMysteryCallback);
        mPkPanelManager = new SinglePkPresenter(rootView,
                roomListener, integer -> mRoomPKManager.showSingleStart(integer), mPkEventListener);
    }

    @NonNull
    protected PkBattleView dismissKeyboard() {
        return new PkBattleView(getRoomInfo(), roomListener, rootView, getRoomUserId(), getRoomState(), mRoomCallback, getRoom());
    }

    @Override
    protected int getTopOffset() {
        // Gives 83dp while a PK is active, for example 249px at a screen density of 3; otherwise
        // it gives the base offset. createAnimationMgr passes the same 83dp.
        return scheduleAnchorCheck() ? CommonUtil.dpToPx(83.0F) : super.getTopOffset();
    }

    @Override
    public int getBackgroundRes() {
        // Gives 0 while closeAllDialogs holds and the base value otherwise. A subclass that
        // overrides closeAllDialogs changes this condition.
        return closeAllDialogs() ? 0 : super.getBackgroundRes();
    }

    protected boolean closeAllDialogs() {
        return scheduleAnchorCheck();
    }

    /**
     * Events from the single-PK presenter. An info update sends a built message to the room and
     * sets the PK view to state 4. A reset sends the same message without touching the state. A
     * shown result sets state 0 and refreshes the props panel.
     */
    private SinglePkPresenter.PkListener mPkEventListener = new SinglePkPresenter.PkListener() {

        @Override
        public void onPkInfoUpdated(SinglePkInfo mPkInfo) {
            ((RoomControl) room).onText(RoomJsonMessages.buildMsg10022014());
            if (null != mRoomPKManager) {
                mRoomPKManager.setPkState(4);
            }
        }

        @Override
        public void onPkResultShown() {
            if (null != mRoomPKManager) {
                mRoomPKManager.setPkState(0);
            }

            if (null != mRoomGiftManager) {
                mRoomGiftManager.onRefresh();
            }
        }

        @Override
        public void onPkReset() {
            ((RoomControl) room).onText(RoomJsonMessages.buildMsg10022014());
        }

        @Override
        public void onPkTextShown(String mom) {
            CloseUtil.ifNotNull(chatFragmentMgr, mgr -> mgr.addNoticeText(mom));
        }

        @Override
        public void onRequestUserInfo(long userId) {
            // Refreshes the given user's status and records a page event.
            updateUserStatus(userId);
            RemarkReporter.insertNormalPageLogged("303", "30316");
        }

    };

    @Override
    public void onKeyboardHidden(int scaleX, int scaleY) {
        super.onKeyboardHidden(scaleX, scaleY);
        // The chat resizing is posted to the main thread. A stored PK offset is applied to the
        // chat height once more and then cleared, so the next keyboard hide does not apply it
        // again.
        postToMain(() -> {
            if (mPkOffsetY != 0 && chatFragmentMgr != null) {
                chatFragmentMgr.adjustChatHeight(-mPkOffsetY);
                mPkOffsetY = 0;
            }
            if (mExtraOffsetY > 0 && chatFragmentMgr != null) {
                // Height = screen long side − 83dp − extra offset − gift panel height − status
                // bar, using 50dp when the panel reports 0. For example, at density 3: 1920 − 249
                // − 60 − 150 − 72 = 1389px.
                int bottomMargin = AppEnvironment.screenMaxSide
                        - CommonUtil.dpToPx(83.0F) - mExtraOffsetY
                        - (giftMgr.getPanelHeight() == 0 ? CommonUtil.dpToPx(getRoomInfo(), 50.0F) : giftMgr.getPanelHeight()) - AppEnvironment.statusBarHeight;
                chatFragmentMgr.setChatHeight(bottomMargin);
            }
        });
    }

    private void onPkRoomEvent(RoomInfo roomInfo) {
        postToMain(() -> {

        });
    }

    /**
     * lastRoomId becomes -1 immediately rather than on the main thread, so the next onPkBegin
     * defers its box popup until setLastRoomId delivers a positive id. The posted block then
     * restores the PK layout, clears its center views and positions, and hides the lucky-box popup
     * and the program dialog if present.
     */
    private void resetPkRoomState(RoomInfo roomInfo) {
        lastRoomId = -1;
        postToMain(() -> {
            if (null != mRoomPKManager) {
                mRoomPKManager.resetLayout();
            }
            if (mRoomPKManager != null) {
                mRoomPKManager.hideCenterViews();
                mRoomPKManager.clearPKPos();
            }

            if (luckyGiftMgr != null && luckyGiftMgr.isBoxPopShowing()) {
                luckyGiftMgr.hideBoxPop();
            }
            if (gotoProgramDialog != null) {
                gotoProgramDialog.hide();
            }
        });
    }

    /**
     * Callbacks from the PK battle view into this fragment. Gift sends and panel refreshes go to
     * giftMgr and user taps open user info. Single, team and multi PK starts all go to
     * onPkRoomEvent, and all three kinds of end go to resetPkRoomState.
     */
    RoomCallbacks.PkViewCallback mRoomCallback = new RoomCallbacks.PkViewCallback() {
        @Override
        public void onSendGift(Gift gift, RoomMember roomMember, int chatId) {
            if (null != giftMgr) {
                // The gift is dropped if the gift manager has not been built yet.
                giftMgr.sendGiftAndCheckCombo(gift, roomMember, chatId, false);
            }
        }

        @Override
        public boolean checkLogin() {
            return RoomPkFragment.this.checkLogin();
        }

        @Override
        public void onUserInfoRequest(long userId) {
            showUserInfo(userId);
        }

        @Override
        public void onRoomInfo(RoomInfo mRoomInfo) {
            if (null != giftMgr) {
                giftMgr.setRoomInfo(mRoomInfo);
            }

            // In portrait layout the room message is sent immediately if a PK is active. Otherwise
            // the send is stored in mPendingTask and runs on onPkViewShown, which checks
            // scheduleAnchorCheck again at that point. A later call replaces a task that has not
            // run, so only the newest one runs.
            if (mRoomPKManager != null) {
                if (mRoomPKManager.isPortraitLayout()) {
                    if (scheduleAnchorCheck()) {
                        ((RoomControl) room).onText(RoomJsonMessages.buildMsg10010429());
                    }
                } else {
                    // run once the PK view reports that it is shown
                    mPendingTask = new PendingAction() {
                        @Override
                        public void execute() {
                            if (scheduleAnchorCheck()) {
                                ((RoomControl) room).onText(RoomJsonMessages.buildMsg10010429());
                            }
                        }
                    };
                }
            }

        }

        @Override
        public void refreshGiftPanel() {
            if (null != giftMgr) {
                giftMgr.onUserRefresh();
            }
        }

        @Override
        public void onPkViewShown() {
            if (null != vipMgr) {
                vipMgr.hide();
            }
            if (null != mPendingTask) {
                mPendingTask.execute();
                mPendingTask = null;
            }
        }

        @Override
        public void onPkViewHidden() {
            if (null != vipMgr) {
                vipMgr.show();
            }
        }

        @Override
        public void hidePlayer() {
            if (null != playerMgr) {
                playerMgr.hide();
            }
        }

        @Override
        public void showPlayer() {
            if (null != playerMgr) {
                playerMgr.show();
            }
        }

        @Override
        public void onPkStart(RoomInfo roomInfo) {
            onPkRoomEvent(roomInfo);
        }

        @Override
        public void onPkEnd(RoomInfo roomInfo) {
            resetPkRoomState(roomInfo);
        }

        @Override
        public void onTeamPkStart(RoomInfo roomInfo) {
            onPkRoomEvent(roomInfo);
        }

        @Override
        public void onTeamPkEnd(RoomInfo roomInfo) {
            resetPkRoomState(roomInfo);
        }

        @Override
        public void onMultiPkStart(RoomInfo roomInfo) {
            onPkRoomEvent(roomInfo);
        }

        @Override
        public void onMultiPkEnd(RoomInfo roomInfo) {
            resetPkRoomState(roomInfo);
        }

        @Override
        public void setLastRoomId(final long id) {
            // Ids of zero or below are ignored. On the main thread, the id is stored, a box popup
            // deferred by onPkBegin runs once and is cleared, and the props panel refreshes.
            if (id > 0) {
                postToMain(() -> {
                    lastRoomId = id; // 传一个大于0的数字
                    if (null != activityHelper) {
                        activityHelper.execute();
                        activityHelper = null;
                    }
                    if (mRoomGiftManager != null) {
                        mRoomGiftManager.onRefresh();
                    }
                });
            }
        }

        @Override
        public void onUserClick(long userId) {
            showUserInfo(userId);
        }

        @Override
        public void onEnterRoom(long userId) {
            // Opens the target room's info and records the event with the user id as a key-value
            // pair.
            requestRoomInfo(userId);
            RemarkReporter.insertNormalRemarkPairs("300", "30044", new String[]{"userId", String.valueOf(userId)});
        }

        @Override
        public View getRoomView() {
            return findRoomView();
        }

        @Override
        public void onRefreshUser(long userId) {
            // Follows the user, then records a page event.
            follow(userId);
            RemarkReporter.insertNormalPageLogged("300", "30036");
        }

        @Override
        public void onPrivilegeChecked(boolean gettingPrivilege, int privilegeType, boolean hasPrivilege) {

        }

        @Override
        public void onVisibilityChanged(int value) {
            // Mirrors the PK view's visibility onto the program dialog on the main thread: 8 hides
            // it, 0 shows it, and any other value changes nothing.
            postToMain(() -> {
                if (value == 8) {
                    if (gotoProgramDialog != null)
                        gotoProgramDialog.hide();
                } else if (value == 0){
                    if (gotoProgramDialog != null)
                        gotoProgramDialog.show();
                }
            });
        }

        @Override
        public void onPkOffsetChanged(int offsetY) {
            // Pushes the combo layouts down by the offset and keeps the offset in mPkOffsetY for
            // onKeyboardHidden. An offset of 0 restores the default chat height; any other value
            // adjusts the chat height by its negative, e.g. 120 gives −120.
            if (null != giftMgr) {
                giftMgr.moveComboLayoutsDown(offsetY);
            }
            mPkOffsetY = offsetY;
            if (chatFragmentMgr != null) {
                if (offsetY == 0) {
                    chatFragmentMgr.applyDefaultChatHeight();
                } else {
                    chatFragmentMgr.adjustChatHeight(-offsetY);
                }
            }
        }

        @Override
        public void onOpenUrl(String url, String html) {

        }

        @Override
        public boolean onBackPressed() {
            // Consumes the back press only when the keyboard is up or the chat input bar is
            // showing, and then hides the input panels. Otherwise it returns false and the press
            // goes on. Both branches test the same thing, because java.util.Optional needs API
            // level 24; older devices use explicit null checks.
            boolean ret = false;
            if (Build.VERSION.SDK_INT >= 24) {
                if (keyboardVisible || (Optional.ofNullable(chatFragmentMgr).map(mgr -> mgr.getInputBar()).map(v -> v.isShowing()).orElse(false))) {
                    ret = true;
                    hideInputPanels();
                }


            } else {
                if (keyboardVisible || (chatFragmentMgr != null && chatFragmentMgr.getInputBar() != null && chatFragmentMgr.getInputBar().isShowing())) {
                    ret = true;
                    hideInputPanels();
                }
            }
            return ret;
        }

        @Override
        public void onAnchorClick(long userId) {
            showUserInfo(userId);
        }

        @Override
        public void onArtistInfo(RoomInfo roomInfo, Badge mArtistInfo) {
            // Passes the artist badge, together with the room info, to the gift manager.
            if (null != giftMgr) {
                giftMgr.setGiftInfo(roomInfo, mArtistInfo);
            }
        }


    };


    /**
     * Empty hook for subclasses, called after each gift-count change relayed by the socket
     * handler.
     */
    protected void onPkStateChanged() {

    }
    /**
     * Empty hook for subclasses, called with room info that passes the room-mode filter in
     * onFollowRemoved.
     */
    protected void onRoomInfoUpdated(RoomInfo roomInfo) {

    }

    /**
     * Pixel offsets applied to the chat height. Both return to 0 in onDestroy.
     */
    private int mPkOffsetY = 0;
    private int mExtraOffsetY = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPkOffsetY = 0;
        mExtraOffsetY = 0;
    }

    @Override
    protected BaseMicPresenter createAnimationMgr() {
        // Uses the same 83dp top offset that getTopOffset returns during a PK.
        return new VertMicPresenter(getRoomInfo(), rootView, getRoomUserId(), CommonUtil.dpToPx(83.0F), getPermissionListener(), true);
    }

    @Override
    protected RoomCallbacks.PanelCallback createSeatListener() {
        // Wraps the base seat listener and replaces only seat clicks. A click fetches the anchor's
        // info through RoomInfoPool; when the info arrives, the member is added to the gift list
        // if giftMgr is a GiftPanelManager.
        return new RoomCallbacks.PanelCallbackWrapper(super.createSeatListener()) {
            @Override
            public void onSeatClick(final long anchorId) {
                RoomInfoPool.fetchRoomInfo(new RoomInfoPool.RoomKey(anchorId), member -> {
                    if (giftMgr instanceof GiftPanelManager) {
                        ((GiftPanelManager)giftMgr).addGiftToList(member);
                    }
                });
            }
        };
    }

    @Override
    protected void onRoomHidden() {
        // Hides the player when the room is hidden, then records the page event against the
        // current room info.
        playerMgr.hide();
        RemarkReporter.insertNormalPage(getRoomInfo(), "300", "30005");
    }

    @Override
    protected RoomCallbacks.SlipCallback createSlipCallback() {
        // Only slides are overridden. Their deltas go to the PK view so it can follow drags, while
        // slide end keeps the base behaviour.
        return new RoomCallbacks.SlipCallbackWrapper(super.createSlipCallback()) {
            @Override
            public void onSlide(float deltaX, float deltaY) {
                if (mRoomPKManager != null) {
                    mRoomPKManager.handleTouch(deltaX, deltaY);
                }
            }

            @Override
            public void onSlideEnd() {
                super.onSlideEnd();
            }
        };
    }

    /**
     * Callbacks from the PK props panel. Sent and received mystery gifts become chat messages.
     * Gift lists go to one of two popups, chosen by whether the PK view is in state four. The
     * player getters read the PK view and return null, or -1 for the state, when it is absent.
     */
    RoomCallbacks.MysteryGiftCallback mMysteryCallback = new RoomCallbacks.MysteryGiftCallback() {

        @Override
        public void onMysteryGiftSent(long giftToId, String giftToName, RoomItem mysteryGift, boolean success, boolean enough, boolean canRecharge) {
            if (null != mysteryGift) {
                chatFragmentMgr.addPkCompereMessage(giftToId, giftToName, mysteryGift, success, enough, canRecharge);
            }
        }

        @Override
        public void onMysteryGiftReceived(long giftFromId, String giftFromName, RoomItem giftInfo, long milestoneCount, boolean isTip, Badge initiatorBadge, Badge lightUpBadge, Badge extraAbility) {
            if (null != giftInfo) {
                chatFragmentMgr.addPkRoleMessage(giftFromId, giftFromName, giftInfo, milestoneCount, isTip, initiatorBadge, lightUpBadge, extraAbility);
            }
        }

        @Override
        public void dismissPopups() {
            // Closes whichever of the two mystery popups has been created.
            if (null != mMysteryDatePopup) {
                mMysteryDatePopup.dismissIfShowing();
            }
            if (null != mMysteryPopup) {
                mMysteryPopup.closeIfShowing();
            }
        }

        @Override
        public void updateGifts(ArrayList<RoomItem> gifts) {
            // Only refreshes a popup that already exists; creating the popups is left to
            // showGifts.
            if ((mRoomPKManager != null && mRoomPKManager.isStateFour())) {
                if (null != mMysteryDatePopup) {
                    mMysteryDatePopup.setProps(gifts);
                }
            } else {
                if (null != mMysteryPopup) {
                    mMysteryPopup.updateProps(gifts);
                }
            }
        }

        @Override
        public void showGifts(ArrayList<RoomItem> gifts) {
            // Each popup is created once and then reused. Null items and items priced 0 are
            // ignored, and in stealth mode a toast replaces the request. In state four the date
            // popup sends a prop-use message; otherwise the PK popup sends a prop-request message.
            if (mRoomPKManager != null && mRoomPKManager.isStateFour()) {
                if (null == mMysteryDatePopup) {
                    mMysteryDatePopup = new PropsPopLayout(getRoomInfo(), roomListener, item -> {
                        if (null != item && item.price != 0) {
                            if (CommonSetting.getInstance().isStealth()) {
                                CommonUtil.showToast(getString(R.string.kk_mystery_cant_date));
                            } else {
                                ((RoomControl) room).onText(RoomJsonMessages.buildPropUse(item.giftId));
                            }
                        }
                    });
                }
                mMysteryDatePopup.showWithProps(gifts);
            } else {
                if (null == mMysteryPopup) {
                    mMysteryPopup = new PkPropsPopup(getRoomInfo(), roomListener, item -> {
                        if (null != item && item.price != 0) {
                            if (CommonSetting.getInstance().isStealth()) {
                                CommonUtil.showToast(getString(R.string.kk_mystery_cant_date));
                            } else {
                                ((RoomControl) room).onText(RoomJsonMessages.buildPropRequest(item.giftId));
                            }
                        }
                    });
                }
                mMysteryPopup.showProps(gifts);
            }
        }

        @Override
        public Badge getLeftPlayer() {
            return mRoomPKManager != null ? mRoomPKManager.getLeftPlayer() : null;
        }

        @Override
        public Badge getLeftLandlord() {
            return mRoomPKManager != null ? mRoomPKManager.getLandlord() : null;
        }

        // The right player comes from the PK view's second farmer, and getFourthPlayer below reads
        // its first farmer.
        @Override
        public Badge getRightPlayer() {
            return mRoomPKManager != null ? mRoomPKManager.getSecondFarmer() : null;
        }

        @Override
        public Badge getThirdPlayer() {
            return mRoomPKManager != null ? mRoomPKManager.getThirdPlayer() : null;
        }

        @Override
        public Badge getFourthPlayer() {
            return mRoomPKManager != null ? mRoomPKManager.getFirstFarmer() : null;
        }

        @Override
        public int getPkState() {
            return mRoomPKManager != null ? mRoomPKManager.getPkState() : -1;
        }
    };

    private PkPropsPopup mMysteryPopup;
    private PropsPopLayout mMysteryDatePopup;
    /**
     * Deferred room-message send, set by onRoomInfo and run once by onPkViewShown.
     */
    PendingAction mPendingTask;

    @Override
    protected RoomMemMenuPop.MenuActionListener getReportListener() {
        // The returned listener forwards menu actions, reports and dismissal to this base
        // listener. onAttention instead refreshes the user's info and records an event. Dismissal
        // also closes the PK popup and hides the game view.
        RoomMemMenuPop.MenuActionListener reportListener = super.getReportListener();
        return new RoomMemMenuPop.UserMenuListener() {
            @Override
            public void onAttention(long userId) {
                refreshUserInfo(userId);
                RemarkReporter.insertNormalPageLogged("303", "30316");
            }

            @Override
            public void onMenuAction(int menuId, long actionId, String actionUrl, boolean checkLogin, String menuName, boolean closeMenu) {
                reportListener.onMenuAction(menuId, actionId, actionUrl, checkLogin, menuName, closeMenu);
            }

            @Override
            public void onSelfReport(UserRecord record) {
                reportListener.onSelfReport(record);
            }

            @Override
            public void onReport(UserRecord record) {
                reportListener.onReport(record);
            }

            @Override
            public void onDismiss() {
                reportListener.onDismiss();
                if (mRoomPKManager != null) {
                    mRoomPKManager.dismissPkPopup();
                }
                if (gameMgr != null) {
                    gameMgr.hide();
                }
            }
        };
    }

    @Override
    public MessageListener getSocketHandler() {
        return new RoomMessageHandler(super.getSocketHandler()) {

            // Room info passes when its roomId is 0 or below. Otherwise, in a room state other
            // than 17 or 14 it passes unless roomId is 17 or 14, and in state 17 or 14 it passes
            // only when roomId equals that state. For example, in state 14 roomId 14 passes and 17
            // is dropped; in state 3 roomId 5 passes and 14 is dropped.
            @Override
            public void onFollowRemoved(RoomInfo mRoomDesp) {
                // only pass on room info that belongs to the current room mode
                if (mRoomDesp.roomId <= 0
                        || ((getRoomState() != 17 && getRoomState() != 14)
                                ? (mRoomDesp.roomId != 17 && mRoomDesp.roomId != 14) : (mRoomDesp.roomId == getRoomState()))) {
                    VertGroupManager.getInstance().onRoomInfoUpdated(mRoomDesp);

                    if (mRoomDesp != null) {
                        RoomPkFragment.this.onRoomInfoUpdated(mRoomDesp);
                    }
                }
            }

            @Override
            public void onPkResultReceived(PkFansParser message) {
                VertGroupManager.getInstance().onSeatAction(message);
            }

            @Override
            public void onUserListUpdated(long roomId, ArrayList<Badge> badges) {
                VertGroupManager.getInstance().onSeatUsersUpdated(roomId, badges);
            }

            @Override
            public void onPkEnded(PkStatusParser message) {
                VertGroupManager.getInstance().onSeatStateUpdated(message);
            }

            @Override
            public void onGiftCountChanged(long id, long type) {
                // Relays the pair update, then runs the onPkStateChanged hook.
                VertGroupManager.getInstance().onSeatPairUpdated(id, type);
                onPkStateChanged();
            }

            @Override
            public void onPkInvite(long roomId, long id, String nickname, String icon) {
                VertGroupManager.getInstance().onPrivateMessage(roomId, id, nickname, icon);
            }

            @Override
            public void onUserLeft(long roomId) {
                VertGroupManager.getInstance().onPrivateChatOpened(roomId);
            }

            @Override
            public void onLiveModeChanged(int roomId) {
                VertGroupManager.getInstance().onPrivateChatCount(roomId);
            }

            @Override
            public void onUserJoined(long barrage) {
                VertGroupManager.getInstance().onPrivateChatClosed(barrage);
            }

            @Override
            public void onRoleChanged(long roomId, int viplevel) {
                VertGroupManager.getInstance().onPrivateMessageRead(roomId, viplevel);
            }

            @Override
            public void onLevelChanged(long roomId, int level) {
                VertGroupManager.getInstance().onPrivateMessageDeleted(roomId, level);
            }

            @Override
            public void onChairmanChanged(long roomId, int fanLevel) {
                VertGroupManager.getInstance().onPrivateMessageSent(roomId, fanLevel);
            }

            @Override
            public void onUserMuted(long roomId) {
                VertGroupManager.getInstance().onPrivateChatStarted(roomId);
            }

            @Override
            public void onUserKicked(long roomId) {
                VertGroupManager.getInstance().onPrivateChatEnded(roomId);
            }

            @Override
            public void onPkBegin() {
                // The group manager is refreshed even when there is no lucky-gift manager. With a
                // room id already known, the box popup is posted at once; otherwise the same work
                // is stored in activityHelper for setLastRoomId to run.
                VertGroupManager.getInstance().onListRefresh();
                if (luckyGiftMgr == null) return;
                if (lastRoomId > 0) {
                    postToMain(() -> {
                        if (luckyGiftMgr == null) return;
                        // The manager is checked again on the main thread. The box panel opens
                        // when auto-pop is on and the box is not already showing. Any shown popup
                        // is replaced by a new task with target count 0 and lastRoomId, read when
                        // the block runs, as its update time.
                        if (luckyGiftMgr.isAutoPopEnabled() && !luckyGiftMgr.isBoxPopShowing())
                            luckyGiftMgr.showBoxPanel();
                        luckyGiftMgr.hideBoxPop();
                        RoomTask task = new RoomTask();
                        task.setTargetCount(0);
                        task.setUpdateTime(lastRoomId);
                        luckyGiftMgr.showBoxPop(task, true);
                    });
                } else {
                    // wait until a room id greater than 0 arrives
                    activityHelper = () ->
                            postToMain(() -> {
                                if (luckyGiftMgr == null) return;
                                if (luckyGiftMgr.isAutoPopEnabled() && !luckyGiftMgr.isBoxPopShowing())
                                    luckyGiftMgr.showBoxPanel();
                                luckyGiftMgr.hideBoxPop();
                                RoomTask task = new RoomTask();
                                task.setTargetCount(0);
                                task.setUpdateTime(lastRoomId);
                                luckyGiftMgr.showBoxPop(task, true);
                            });
                }
            }

            @Override
            public void onSeatListUpdated(ArrayList<RoomItem> items) {
                // If the box is not ready to open, auto-pop is switched on and the method returns
                // before the group manager hears of the list.
                if (luckyGiftMgr != null) {
                    if (!luckyGiftMgr.isBoxReadyToOpen()) {
                        luckyGiftMgr.setAutoPopEnabled(true);
                        return;
                    }
                    RoomTask mTask = new RoomTask();
                    // A null or empty list gives progress 0. Otherwise progress is 1, with one
                    // award per non-null item; for example, three items with one null give two
                    // awards.
                    if (items == null || items.size() == 0) {
                        mTask.setProgress(0);
                    } else {
                        mTask.setProgress(1);
                        ArrayList<AwardInfo> awards = new ArrayList<>();
                        for (RoomItem item : items) {
                            if (item != null) {
                                AwardInfo awardInfo = new AwardInfo();

                                awardInfo.setName(item.giftName);
                                try {
                                    // The long gift id is narrowed to int for AwardInfo.
                                    awardInfo.setId((int) item.giftId);
                                } catch (Exception e) {

                                }
                                awardInfo.setPrice(item.price);
                                awardInfo.setIcon(item.iconUrl);
                                awardInfo.setUnit(item.unit);

                                awards.add(awardInfo);
                            }
                        }

                        mTask.setItems(awards);
                    }

                    luckyGiftMgr.setOpenedBox(mTask);
                }

                // Reached only when there is no lucky-gift manager or the box was ready to open.
                VertGroupManager.getInstance().onListUpdated(items);

            }

            @Override
            public void onAudienceListUpdated(ArrayList<RoomItem> items) {
                VertGroupManager.getInstance().onListAppended(items);
            }

            @Override
            public void onRoomBanned(long roomId, String nickname, long sex, long level) {
                VertGroupManager.getInstance().onItemUpdated(roomId, nickname, sex, level);
            }

            @Override
            public void onUserNameChanged(long roomId, String nickname) {
                VertGroupManager.getInstance().onItemNamed(roomId, nickname);
            }

            @Override
            public void onPkListUpdated(ArrayList<Tag> tags) {
                VertGroupManager.getInstance().onTagsUpdated(tags);
            }

            @Override
            public void onMessageReceived(long roomID, String roomName, String roomPwd) {
                VertGroupManager.getInstance().onTextUpdated(roomID, roomName, roomPwd);
            }

            @Override
            public void onKickedOut(long roomId, String nickName, String remark) {
                VertGroupManager.getInstance().onTextChanged(roomId, nickName, remark);
            }

            @Override
            public void onTeamChanged(PagedItems roomItems, PagedItems feedbackInfoPagedItems) {
                VertGroupManager.getInstance().onPairUpdated(roomItems, feedbackInfoPagedItems);
            }

            @Override
            public void onOnlineListUpdated(String action, ArrayList<RoomItem> items) {
                VertGroupManager.getInstance().onNamedListUpdated(action, items);
            }

            @Override
            public void onPkStart(int what, long da, String exData, long d, long t) {
                VertGroupManager.getInstance().onIndexedItemUpdated(what, da, exData, d, t);
            }

            @Override
            public void onTemplateChanged(int lucky) {
                VertGroupManager.getInstance().onListIndexChanged(lucky);
            }

            @Override
            public void onPkCanceled() {
                VertGroupManager.getInstance().onRefresh();
            }

            @Override
            public void onPkTimeout() {
                VertGroupManager.getInstance().onReload();
            }

            @Override
            public void onScoreChanged(Range range) {
                VertGroupManager.getInstance().onSeatInfoUpdated(range);
            }

            @Override
            public void onPkStatusChanged(int t, int leng, int icon) {
                VertGroupManager.getInstance().onThreeIntEvent(t, leng, icon);
            }

            @Override
            public void onPkIdChanged(int count) {
                VertGroupManager.getInstance().onSelectionChanged(count);
            }

            @Override
            public void onAnchorChanged(RoomInfo rangePkInfo) {
                VertGroupManager.getInstance().onRoomRank(rangePkInfo);
            }

            @Override
            public void onPkInvited(long ranklimit, long rank, String name, String url) {
                VertGroupManager.getInstance().onGiftReceived(ranklimit, rank, name, url);
            }

            @Override
            public void onVoteChanged(long ranklimit, long rank) {
                VertGroupManager.getInstance().onFollowPairUpdated(ranklimit, rank);
            }

            @Override
            public void onInvited(long ranklimit) {
                VertGroupManager.getInstance().onGiftSent(ranklimit);
            }

            @Override
            public void onInviteReceived(long ranklimit, String name, String url) {
                VertGroupManager.getInstance().onGiftNamed(ranklimit, name, url);
            }

            @Override
            public void onRoomOwnerChanged(long rankT, long currentRank) {
                VertGroupManager.getInstance().onGiftTotalUpdated(rankT, currentRank);
            }

            @Override
            public void onPkFinished(long roomId, int count) {
                VertGroupManager.getInstance().onUserRankUpdated(roomId, count);
            }

            @Override
            public void onStateChanged(long roomId, int type) {
                VertGroupManager.getInstance().onSeatLocked(roomId, type);
            }

            @Override
            public void onPkSettled() {
                VertGroupManager.getInstance().onRankRefresh();
            }

            @Override
            public void onCodeReceived(int roomId) {
                VertGroupManager.getInstance().onRankChanged(roomId);
            }

            @Override
            public void onFollowResult(RoomInfo gameGoalInfo) {
                VertGroupManager.getInstance().onRankListUpdated(gameGoalInfo);
            }

            @Override
            public void onGiftReceived(long a, long b, long c) {
                VertGroupManager.getInstance().onRankScoreUpdated(a, b, c);
            }

            @Override
            public void onUserIdReceived(long data) {
                VertGroupManager.getInstance().onRankTopChanged(data);
            }

            @Override
            public void onTeamListUpdated(ArrayList<PagedItems> msgDatas) {
                VertGroupManager.getInstance().onUserListAppended(msgDatas);
            }

        };
    }

}
