/*
 * Drives the audio-only vertical room screen on top of RoomPkFragment by overriding its factory
 * methods for the layout, loading delegate, gift panel, top-line scroll manager and several
 * callbacks. initSubModules builds an AudioPannelManager. Gift-list responses and VIP listener
 * creation then adjust that manager, and onDestroy releases it. Many base listeners are wrapped
 * rather than replaced: fetched seat members go into the gift list, audio-change events pass on
 * only while isAudioBlocked is false, and slide gestures become back handling. Room event 0 and
 * destruction both return the app to its foreground state, and event 0 also makes the player's
 * video visible again.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.AudioPannelManager;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomComponent;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertMicManager;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;

/**
 * Fragment for audio-only vertical screen live streaming room.
 */
public class AudioVertFragment extends RoomPkFragment {
    private static final String TAG = AudioVertFragment.class.getSimpleName();
    /**
     * Panel manager created in initSubModules and released in onDestroy. It is unset until
     * initSubModules runs, so each later use is guarded against null.
     */
    private AudioPannelManager roomManager;
    /**
     * While true, the wrapper from createVideoListener drops audio-change events instead of
     * passing them to the base listener.
     */
    boolean isAudioBlocked = false;

    @Override
    protected LogoManager createRoomDelegate() {
        // Reuses initLoadingDialog, so the room delegate is an AutoJumpManager built from the
        // current room info and root view.
        return initLoadingDialog();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned unattached and container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.kk_meshow_vert_for_audio, container, false);
    }


    @Override
    protected void initSubModules() {
        // Base modules are set up first; the audio panel manager is then built from the room info,
        // root view and room field, with null and false as its last two arguments.
        super.initSubModules();
        AppLog.logInfo(TAG, "AudioVertFragment  initManagers this = " + this);
        initAudience();
        roomManager = new AudioPannelManager(getRoomInfo(), getRootView(), room, null, false);
    }

    @Override
    protected AutoJumpManager initLoadingDialog() {
        return new AutoJumpManager(getRoomInfo(), getRootView());
    }


    @Override
    protected GiftPanelController createGiftMgr() {
        // Passes createSeatListener(), so the gift panel gets the wrapper below, whose
        // onMemberFetched adds fetched members back into this same manager's gift list.
        return new GiftPanelManager(getRoomInfo(), this.rootView, createSeatListener(), this.roomListener, activeDialog, getRoomUserId(), getRoomSource(), getRoom());
    }

    @Override
    public void onRoomChanged(int event, boolean isPlaying, long roomId, int streamer) {
        // The base handling runs first. Only event 0 then restores the foreground state and shows
        // the player's video; other events add nothing here.
        super.onRoomChanged(event, isPlaying, roomId, streamer);
        AppLog.logInfo(TAG, "AudioVertFragment  onRoomOnlineOrOffline");
        if (event == 0) {
            KKCommonApplication.getInstance().onEnterForeground();
            this.playerMgr.setVideoVisible(true);
        }
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        AppLog.logInfo(TAG, "AudioVertFragment  onRoomInfoInted getRoomSource()" + getRoomSource());
        // Posted to the main handler so the chat height is set on the UI thread after the current
        // work. For example, if dpToPx(225) gives 675 and the navigation bar is 126px, the chat
        // height becomes 549. Narrower screens or a zero bar height keep the existing height.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppEnvironment.isScreenWiderThanBase() && AppEnvironment.navigationBarHeight > 0) {
                    chatFragmentMgr.setChatHeight(CommonUtil.dpToPx(225.0F) - AppEnvironment.navigationBarHeight);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then the app is marked foreground and the panel manager is
        // released if initSubModules ever created it.
        super.onDestroy();
        AppLog.logInfo(TAG, "AudioVertFragment  onDestroy");
        KKCommonApplication.getInstance().onEnterForeground();
        if (roomManager != null) {
            roomManager.release();
        }
    }


    @Override
    protected void onResponse(GiftListInfo roomInfo) {
        super.onResponse(roomInfo);

        // After the base handles the gift list response, roomManager is switched to two columns
        // through CloseUtil.ifNotNull, because roomManager is unset until initSubModules.
        CloseUtil.ifNotNull(roomManager, AudioPannelManager::switchToTwoColumns);
    }

    @Override
    protected void createVipListener() {
        super.createVipListener();
        // Once the base VIP listener exists, the first audio member is removed from roomManager in
        // the same guarded way.
        CloseUtil.ifNotNull(roomManager, AudioPannelManager::removeFirstAudioMember);
    }

    @Override
    protected RoomCallbacks.PanelCallback createSeatListener() {
        AppLog.logInfo(TAG, "AudioVertFragment  initRoomGiftListener");
        // Wraps the listener from super.createSeatListener() and overrides only onMemberFetched.
        return new RoomCallbacks.GiftCallback(super.createSeatListener()) {
            @Override
            public void onMemberFetched(long userId) {
                // Room info for userId is fetched through RoomInfoPool, and the result is added to
                // the gift list in the callback. The instanceof check means nothing is added when
                // giftMgr is some other GiftPanelController.
                RoomInfoPool.fetchRoomInfo(new RoomInfoPool.RoomKey(userId), member -> {
                    if (giftMgr instanceof GiftPanelManager) {
                        ((GiftPanelManager) giftMgr).addGiftToList(member);
                    }
                });
            }
        };
    }

    private void initAudience() {
    }

    @Override
    protected RoomCallbacks.VideoListener createVideoListener() {
        AppLog.logInfo(TAG, "AudioVertFragment  initRoomAudienceListener");
        // Wraps the base video listener. Audio-change events reach it only while isAudioBlocked is
        // false; otherwise they are dropped.
        return new RoomCallbacks.VideoListenerAdapter(super.createVideoListener()) {
            @Override
            public void onAudioChanged(boolean isBlocked) {
                if (!isAudioBlocked)
                    super.onAudioChanged(isBlocked);
            }
        };
    }

    @Override
    protected BaseRoomComponent createScrollMgr(View root) {
        AppLog.logInfo(TAG, "AudioVertFragment  newTopLineManager");
        // Top-line callback for the scroll manager. onRoomAction hides the video and records page
        // event 300/30005, execute re-requests room info for getRoomUserId(), and onCleanup keeps
        // the base cleanup.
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

        // getRoom() must be a RoomControl here, or the cast throws ClassCastException.
        return new VertMicManager((RoomControl) getRoom(), getActivity(), root, topListener);
    }

    @Override
    protected void onRoomHidden() {
        // Same steps as the top-line onRoomAction: hide the video, then record page event
        // 300/30005.
        playerMgr.hideVideo();
        RemarkReporter.insertNormalPage(getRoomInfo(), "300", "30005");
    }

    @Override
    protected int getTopOffset() {
        // Zero means no top offset is reserved, whereas VertFragment reserves 83dp unless the room
        // source is 9.
        return 0;
    }

    @Override
    protected RoomCallbacks.SlipCallback createSlipCallback() {
        // Slide movements are not forwarded to the base callback. Each one instead calls
        // tryHandleBack, so dragging closes an open keyboard or input bar, while onSlideEnd still
        // reaches the base.
        return new RoomCallbacks.SlipCallbackWrapper(super.createSlipCallback()) {
            @Override
            public void onSlide(float deltaX, float deltaY) {
                tryHandleBack();
            }

            @Override
            public void onSlideEnd() {
                super.onSlideEnd();
            }
        };
    }

    @Override
    protected boolean tryHandleBack() {
        // Toggles and returns true when the soft keyboard is visible or the chat input bar is
        // showing, so the caller treats the gesture as consumed. The null checks cover a chat
        // manager or input bar that does not exist yet. Returning false leaves default handling to
        // the caller.
        if (keyboardVisible || (chatFragmentMgr != null && chatFragmentMgr.getInputBar() != null && chatFragmentMgr.getInputBar().isShowing())) {
            handleSlipToggle();
            return true;
        }
        return false;
    }

    @Override
    public void onRoomShow() {
        // Calls the same hook that state -65497 triggers in onResult.
        onResponseIgnored();
    }

    @Override
    public void onResult(ResponseParser parser) throws Exception {
        AppLog.logInfo(TAG, "AudioVertFragment  onResponse p.getType() = " + parser.getState());
        // The base handles every response first; only ParseResultHolder parsers go on to the state
        // check below.
        super.onResult(parser);
        if (!(parser instanceof ParseResultHolder)) {
            return;
        }

        switch (parser.getState()) {
            // State -65497 routes to onResponseIgnored; other states need nothing more here.
            case -65497:
                onResponseIgnored();
                break;
        }
    }

    private void onResponseIgnored() {
    }

    @Override
    public void onUserCardClick(UserBean info) {
        // Records page event 300/30011, then shows the card with isSelfOnMic passed through and
        // the follow option turned off.
        RemarkReporter.insertNormalPage(getContext(), "300", "30011");

        if (info.getUserId() == getRoomUserId()) {
            userCardMgr.showUserCard(info, isSelfOnMic, false);
        } else {
            userCardMgr.showUserCard(info, isSelfOnMic, false);
        }
    }

    @Override
    public void onUserCardShow(UserBean info, boolean isShowFallow) {
        // Same as onUserCardClick, but the caller decides through isShowFallow whether the follow
        // option appears.
        RemarkReporter.insertNormalPage(getContext(), "300", "30011");

        if (info.getUserId() == getRoomUserId()) {
            userCardMgr.showUserCard(info, isSelfOnMic, isShowFallow);
        } else {
            userCardMgr.showUserCard(info, isSelfOnMic, isShowFallow);
        }
    }

    @Override
    protected RoomMemMenuPop.MenuActionListener getReportListener() {
        RoomMemMenuPop.MenuActionListener menuListener = super.getReportListener();
        // Delegates each callback to the base listener except onAttention, which refreshes the
        // user and records a logged page event without calling the base.
        return new RoomMemMenuPop.DelegatingMenuListener(menuListener) {
            @Override
            public void onMenuAction(int action, long userId, String actionType, boolean isLive, String abtestExtra, boolean roomNvip) {
                menuListener.onMenuAction(action, userId, actionType, isLive, abtestExtra, roomNvip);
                // After delegating, a login check follows when settings require login and the
                // action is none of -1, 8, 9 or 5. For example, action 3 triggers checkLogin,
                // while action 8 does not.
                if (AppSettings.getInstance().isLoginRequired() && action != -1 && action != 8 && action != 9 && action != 5)
                    checkLogin();
            }

            @Override
            public void onSelfReport(UserRecord record) {
                menuListener.onSelfReport(record);
            }

            @Override
            public void onReport(UserRecord record) {
                menuListener.onReport(record);
            }

            @Override
            public void onDismiss() {
                menuListener.onDismiss();
            }

            @Override
            public void onAttention(long userId) {
                refreshUserInfo(userId);
                RemarkReporter.insertNormalPageLogged("303", "30316");
            }
        };
    }

    @Override
    public int getType() {
        AppLog.logInfo(TAG, "AudioVertFragment  getFragmentType");
        // Room type code from RoomTypeMap.encodeLow(17); VertFragment passes 1 instead.
        return BasicLibUtils.RoomTypeMap.encodeLow(17);
    }

    @Override
    protected boolean closeAllDialogs() {
        // Returns false without closing any dialog.
        return false;
    }
}
