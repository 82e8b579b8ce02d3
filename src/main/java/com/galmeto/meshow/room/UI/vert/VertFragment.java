/*
 * Drives the plain vertical room screen on MeshowRoomFragment, supplying its layout, loading
 * delegate, top offset and a VertMicManager scroll manager. initSubModules also creates a
 * live-event manager and a weekly gift-star controller. The file also declares TopLineCallback,
 * which the audio and mic fragments subclass, and the abstract BaseRoomListener. The socket
 * listener is created once and handles game-mode changes on the main thread: it refreshes the game
 * list when needed, toggles the room controls and group manager, and shows a toast naming the new
 * game.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.sns.parser.GameListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RoomInfoRequest;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertTask;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomComponent;
import com.galmeto.meshow.room.UI.vert.mgr.LiveEventManager;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertMicManager;
import com.galmeto.meshow.room.UI.vert.mgr.WeeklyGiftStarController;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.dispatch.GameModeListener;

import java.util.ArrayList;

/**
 * Fragment for vertical screen live streaming room.
 */
public class VertFragment extends MeshowRoomFragment {
    /**
     * Set in onKeyboardHidden: true when the reported keyboard height exceeded 70% of the screen's
     * longer side.
     */
    protected boolean keyboardState = false;
    public LiveEventManager liveEventManager;
    public WeeklyGiftStarController miniManager;

    @Override
    protected LogoManager createRoomDelegate() {
        return initLoadingDialog();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_fragment, container, false);
    }

    protected AutoJumpManager initLoadingDialog() {
        return new AutoJumpManager(getRoomInfo(), getRootView());
    }

    @Override
    protected void initSubModules() {
        super.initSubModules();
        // Both managers take listeners defined as fields below: barListener for live events, and
        // panelListener, which stops the player on back.
        liveEventManager = new LiveEventManager(getRoomInfo(), rootView, barListener);
        miniManager = new WeeklyGiftStarController(rootView, getRoomInfo(), panelListener);
    }

    @Override
    protected RoomMemMenuPop.MenuActionListener getReportListener() {
        RoomMemMenuPop.MenuActionListener menuListener = super.getReportListener();

        // Passes every menu callback straight to the base listener, with nothing added.
        return new RoomMemMenuPop.MenuActionListener() {
            @Override
            public void onMenuAction(int action, long userId, String actionType, boolean isLive, String abtestExtra, boolean roomNvip) {
                menuListener.onMenuAction(action, userId, actionType, isLive, abtestExtra, roomNvip);
            }

            @Override
            public void onDismiss() {
                menuListener.onDismiss();
            }

            @Override
            public void onSelfReport(UserRecord detailInfo) {
                menuListener.onSelfReport(detailInfo);
            }

            @Override
            public void onReport(UserRecord detailInfo) {
                menuListener.onReport(detailInfo);
            }
        };
    }

    @Override
    public int getType() {
        return BasicLibUtils.RoomTypeMap.encodeLow(1);
    }

    @Override
    protected int getTopOffset() {
        // Room source 9 gets no top offset; any other source reserves 83dp, converted through the
        // room info.
        return getRoomSource() == 9 ? 0 : CommonUtil.dpToPx(getRoomInfo(), 83.0F);
    }

    @Override
    protected void onDialogDismissed() {

    }

    @Override
    protected BaseRoomComponent createScrollMgr(View root) {
        // Like the audio and mic versions, but without an onCleanup override.
        TopLineCallback topListener = new VertFragment.TopLineCallback(createTaskCallback()) {
            @Override
            public void onRoomAction() {
                playerMgr.hideVideo();
                RemarkReporter.insertNormalPage(getRoomInfo(), "300", "30005");
            }

            @Override
            public void execute() {
                requestRoomInfo(getRoomUserId());
            }
        };

        // getRoom() must be a RoomControl, or the cast throws.
        return new VertMicManager((RoomControl) getRoom(), getActivity(), root, topListener);
    }

    @Override
    protected void onRoomHidden() {
        playerMgr.hideVideo();
        RemarkReporter.insertNormalPage(getRoomInfo(), "300", "30005");
    }

    @Override
    protected void hideTransientPanels() {
        super.hideTransientPanels();
    }

    @Override
    public void onKeyboardHidden(int height, int keyboardHeight) {
        // Computed before the base runs. With a 2340px longer side the limit is 1638px, so a
        // 1700px keyboard height sets the flag and 1200px clears it.
        this.keyboardState = keyboardHeight > AppEnvironment.screenMaxSide * 0.7;
        super.onKeyboardHidden(height, keyboardHeight);
    }


    /**
     * Abstract base for top-line callbacks; the anonymous subclasses in the vertical fragments
     * supply onRoomAction and execute.
     */
    public abstract static class TopLineCallback extends AbstractVertTask {
        public TopLineCallback(RoomCallbacks.TaskCallback callback) {
            super(callback);
        }

        public abstract void onRoomAction();

    }

    /**
     * Abstract base that only passes the slip listener on to RoomCallbacks.RoomListener.
     */
    public abstract static class BaseRoomListener extends RoomCallbacks.RoomListener {
        public BaseRoomListener(RoomCallbacks.SlipListener slipListener) {
            super(slipListener);
        }

    }

    RoomCallbacks.OnBackListener panelListener = new RoomCallbacks.OnBackListener() {
        @Override
        public void onBack() {
            playerMgr.stopPlayer();
        }
    };
    int lastIndex = 0;


    RoomCallbacks.BarListener barListener = new RoomCallbacks.BarListener() {


    };

    /**
     * Side listener whose isVideoAllowed defers to allowsVideoPlay.
     */
    BaseRoomListener sideListener = new BaseRoomListener(slipListener) {
        @Override
        public boolean isVideoAllowed() {
            return allowsVideoPlay();
        }
    };

    @Override
    public MessageListener getSocketHandler() {
        // Built once and cached in roomSocketListener, so later calls return the same wrapper
        // around the base listener.
        if (roomSocketListener == null) {
            MessageListener superListener = super.getSocketHandler();
            roomSocketListener = new GameModeListener(superListener) {
                @Override
                public void onGameModeChanged(long gameId) {
                    // The decision is posted to the main handler, so onGameSwitched runs on the UI
                    // thread.
                    VertFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 is ignored, 0 clears the game, and any other id is looked up in
                            // the cached game list.
                            if (-1 == gameId) {
                                return;
                            }
                            if (gameId == 0) {
                                VertFragment.this.onGameSwitched(null, 0L);
                                return;
                            }
                            GameInfo games = AppSettings.getInstance().findItemById(gameId);
                            // A cached game whose status is not 2 triggers a fresh game-list
                            // request, and the switch happens only if the response code is 0 and
                            // the refreshed list still has the game with a status other than 2. An
                            // unknown id, or a game with status 2, switches at once with whatever
                            // the lookup returned, possibly null.
                            if (games != null && games.status != 2) {
                                TaskQueue.getInstance().add(new RoomInfoRequest(VertFragment.this.getContext(), new ResultCallback<GameListParser>() {
                                    @Override
                                    public void onResult(GameListParser result) throws Exception {
                                        if (result.getCode() == 0L) {
                                            AppSettings.getInstance().setItemList(result.games);
                                            GameInfo currentGame = AppSettings.getInstance().findItemById(gameId);
                                            if (currentGame != null && currentGame.status != 2) {
                                                VertFragment.this.onGameSwitched(currentGame, gameId);
                                            }
                                        }
                                    }
                                }));
                            } else {
                                VertFragment.this.onGameSwitched(games, gameId);
                            }
                        }
                    });


                }

                @Override
                public void onUserStatesReceived(ArrayList<Long> userIds, ArrayList<Integer> states) {

                }


            };
        }

        return roomSocketListener;
    }

    private void onGameSwitched(GameInfo game, long gameId) {
        // A null game gives type 0. For example, onGameSwitched(null, 0) disables the controls
        // with type 0, unhides the group view, and toasts the no-game text.
        int gameType = game != null ? game.gameType : 0;
        ((RoomControl) getRoom()).setEnabledWithDelay(gameId > 0, gameType);
        VertGroupManager.getInstance().onUserChanged(gameId);
        VertGroupManager.getInstance().setHidden(gameId > 0L);
        String message;
        // For a positive id the game is looked up again. If it is missing, the controls and group
        // manager have already changed but no toast is shown; for example, gameId 5 absent from
        // the list returns here.
        if (gameId > 0) {
            GameInfo gameItem = AppSettings.getInstance().findItemById(gameId);
            if (gameItem == null) {
                return;
            }
            message = ResourceUtil.getFormattedString(R.string.kk_meshow_game_switch_successful, gameItem.name);

        } else {
            message = ResourceUtil.getFormattedString(R.string.kk_meshow_game_switch_successful, ResourceUtil.getStringRes(R.string.kk_meshow_no_game));
        }
        CommonUtil.showToast(message);
    }

}
