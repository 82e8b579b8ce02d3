/*
 * Builds the vertical program room screen by giving the base room fragment its own managers
 * through the factory hooks and linking them with listeners. Actor events from the socket reach
 * the ActorEventListener from getSocketHandler. The first actor info after each onIntent or
 * onRoomInfoInited is skipped, and later ones show the actor-change loading view. That view is
 * hidden again when the room opens or the video is hidden. roomActManager holds the selected actor
 * that the gift panel, chat clicks and title bar all read, and it is built in initSubModules right
 * after super.initSubModules().
 */
package com.galmeto.meshow.room.UI.vert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkbasiclib.BasicLibUtils;
import com.galmeto.kkcommon.room.RoomControl;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.sns.socket.MessageListener;
import com.galmeto.kkcommon.sns.socket.parser.ProgRoomOwnerParser;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertTask;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.MeshowRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.ActorChangeLoadingManager;
import com.galmeto.meshow.room.UI.vert.mgr.ActorNoticeManager;
import com.galmeto.meshow.room.UI.vert.mgr.AutoJumpManager;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomComponent;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.ChatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanel;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.UI.vert.mgr.LogoManager;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RankPopupHolder;
import com.galmeto.meshow.room.UI.vert.mgr.RoomActManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRankManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRunwayManager;
import com.galmeto.meshow.room.UI.vert.mgr.TimedRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.ViewPanel;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.dispatch.ActorEventListener;
import com.galmeto.meshow.room.struct.RoomActItem;

import java.util.List;

public class MeshowVertProgramFragment extends MeshowRoomFragment {

    /**
     * Shows and hides the loading view for an actor change; set in initSubModules, and
     * showActorInfo expects it to be set by then.
     */
    private ActorChangeLoadingManager actorChangeLoadingManager;

    /**
     * Owns the actor popup and the selected actor; actorProvider, chat clicks, the menu dismiss
     * and the title bar all read it, and only some of them check it for null.
     */
    private RoomActManager roomActManager;

    /**
     * True once an actor info push has been seen since the last onIntent or onRoomInfoInited;
     * onActorInfo uses it to skip the first push.
     */
    private boolean firstActorInfoReceived = false;

    @Override
    protected LogoManager createRoomDelegate() {
        // The delegate is the AutoJumpManager from createAutoJumpMgr, so a subclass can swap it by
        // overriding that method.
        return createAutoJumpMgr();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_program_fragment, viewGroup, false);
    }

    @Override
    protected void initSubModules() {
        super.initSubModules();
        // programListener and actorProvider are field initializers, so they already exist here;
        // roomActManager must be built before any actor info or chat click arrives.
        roomActManager = new RoomActManager(getContext(), rootView, programListener);
        actorChangeLoadingManager = new ActorChangeLoadingManager(getContext(), rootView);

        ((GiftPanel) giftMgr).setPanelListener(actorProvider);

        // Animations are turned off only when the room state is 8; each optional manager is
        // checked for null before use.
        if (animationMgr != null) {
            if (getRoomState() == 8) {
                animationMgr.setEnabled(false);
            } else {
                animationMgr.setEnabled(true);
            }
        }
        if (rankPanelMgr != null) {
            rankPanelMgr.setEnabled(true);
        }
        if (rankMgr != null) {
            rankMgr.enableRunway();
        }
    }

    @Override
    protected RoomMemMenuPop.MenuActionListener getReportListener() {
        RoomMemMenuPop.MenuActionListener delegate = super.getReportListener();
        // Wraps the base listener. Menu actions and reports pass straight through, and a dismiss
        // also hides the actor popup. A follow change refreshes that user's info and is not passed
        // on to the base listener.
        return new RoomMemMenuPop.DelegatingMenuListener(delegate) {
            @Override
            public void onMenuAction(int operation, long userId, String nickname, boolean isFriend, String shareUrl, boolean isClickView) {
                delegate.onMenuAction(operation, userId, nickname, isFriend, shareUrl, isClickView);
            }

            @Override
            public void onDismiss() {
                delegate.onDismiss();
                if(roomActManager != null) {
                    roomActManager.hidePopup();
                }
            }

            @Override
            public void onAttention(long userId) {
                refreshUserInfo(userId);
            }

            @Override
            public void onSelfReport(UserRecord user) {
                delegate.onSelfReport(user);
            }

            @Override
            public void onReport(UserRecord user) {
                delegate.onReport(user);
            }
        };
    }

    /**
     * Gives the gift panel the actor selected in the actor popup. This is null until
     * initSubModules has built roomActManager.
     */
    RoomCallbacks.ActorProvider actorProvider = new RoomCallbacks.ActorProvider() {
        @Override
        public UserBean getActor() {
            if(roomActManager != null){
                return roomActManager.getSelectedItem();
            }
            return null;
        }
    };

    /**
     * Gets callbacks from roomActManager. A new list goes to the notice manager with its refresh
     * time, starting a program stops the player, and picking an item opens that user's info panel.
     * The anchorMgr cast holds because createAnchorMgr returns an ActorNoticeManager.
     */
    private RoomCallbacks.ProgramListener programListener = new RoomCallbacks.ProgramListener() {
        @Override
        public void onList(List<RoomActItem> items, long lastRefreshTime) {
            ((ActorNoticeManager)anchorMgr).startNotice(items, lastRefreshTime);
            Logger.debug("hsw", "modifyTime = " + lastRefreshTime );
        }

        @Override
        public void onProgram() {
            playerMgr.stop();
        }

        @Override
        public void onSelected(RoomActItem selectedItem) {
            showUserInfoPanel(selectedItem.getUserId(), true);
        }
    };

    protected AutoJumpManager createAutoJumpMgr() {
        return new AutoJumpManager(getContext(), getRootView());
    }


    @Override
    public int getType() {
        // Reports the room type through RoomTypeMap.encodeLow with 8;
        // RoomRankManager.showMainPopup tests the current fragment's type with isSecondFlagSet.
        return BasicLibUtils.RoomTypeMap.encodeLow(8);
    }

    @Override
    protected int getTopOffset() {
        // No top offset in room state 9; otherwise 83dp in pixels for the screen density, for
        // example about 249 px at 3x density.
        return getRoomState() == 9 ? 0 : CommonUtil.dpToPx(getContext(), 83.0F);
    }

    @Override
    public void onIntent(Intent intent, boolean isNew) {
        super.onIntent(intent, isNew);
        // Resets so the first actor info push after a new intent is skipped again.
        firstActorInfoReceived = false;
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        firstActorInfoReceived = false;
        if (getRoomState() == 6856 && animationMgr != null) {
            if (getRoomState() == 8) {
                animationMgr.setEnabled(false);
            } else {
                animationMgr.setEnabled(true);
            }
        }
    }

    @Override
    public MessageListener getSocketHandler() {
        // Built once and cached in roomSocketListener; the ActorEventListener is given the base
        // handler, and only the actor events below are overridden here.
        if (roomSocketListener == null) {
            roomSocketListener = new ActorEventListener(super.getSocketHandler()) {
                @Override
                public void onActorRankUpdated(long count, long rank) {
                    if (rankPanelMgr != null) {
                        // Only the rank reaches the rank panel; count is not used.
                        rankPanelMgr.updateRank(rank);
                    }
                }

                @Override
                public void onActorEnter() {
                    if (mainHandler != null) {
                        // Waits 500 ms, then calls refreshList(false) on the actor list; when
                        // mainHandler is null no refresh is scheduled.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                roomActManager.refreshList(false);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onActorInfo(ProgRoomOwnerParser actorInfo) {
                    // VertGroupManager is told of the owner on every push, including the first one
                    // that is not shown.
                    VertGroupManager.getInstance().onNewActor(actorInfo.owner);
                    if (actorInfo != null) {
                        if(!firstActorInfoReceived) {
                            firstActorInfoReceived = true;
                            // 第一次收到角色信息丢弃
                        } else {
                            // 收到推送后显示角色信息
                            showActorInfo(actorInfo.owner);
                        }
                    }
                }
            };
        }
        return roomSocketListener;
    }

    @Override
    protected @NonNull
    ChatPanel createBubbleMgr() {
        // Chat bubbles are handled by a TimedRoomPanel that uses this fragment's chat listener.
        return new TimedRoomPanel(getContext(), getRoom(), rootView, getChatMsgListener());
    }

    @Override
    protected ChatItem.ChatItemListener getChatMsgListener() {
        return new ChatItem.DelegatingChatItemListener(super.getChatMsgListener()) {
            @Override
            public void onItemClick(ChatItem item) {
                // Does nothing while chat is disabled. A chat message click opens room info for
                // the selected actor when there is one, and any other click goes to the base
                // listener. roomActManager must already be set by initSubModules.
                if (isChatDisabled()) return;
                if (item instanceof ChatItem.ChatMsg) {
                    if (roomActManager.getSelectedItem() != null) {
                        requestRoomInfo(Long.valueOf(roomActManager.getSelectedItem().getBalance()));
                    }  else {
                        super.onItemClick(item);
                    }
                } else {
                    super.onItemClick(item);
                }
            }
        };
    }

    @Override
    protected BaseRoomPresenter createAnchorMgr(View rootView, RoomCallbacks.ActorCallback listener, Context context) {
        // Wraps the base actor callback. A low-balance event opens the actor's info panel. A long
        // press, when checkLogin() returns false, requests the room detail for a followed user and
        // room info for any other user.
        ActorActionListener anchorListener = new ActorActionListener(listener) {

            @Override
            public void onNotEnoughMoney(UserBean actor) {
                showUserInfoPanel(actor.getBalance(), true);
            }

            @Override
            public void onActorLongClick(UserBean actor) {
                if(!checkLogin()){
                    long userId = actor.getBalance();
                    if(AppSettings.getInstance().getFriendStore().isFollowed(userId)){
                        requestRoomDetail(userId);
                    }else{
                        requestRoomInfo(userId);
                    }
                }
            }
        };

        // Returning an ActorNoticeManager is what makes the anchorMgr casts in this class hold.
        return new ActorNoticeManager(rootView, anchorListener, context);
    }

    @Override
    protected ViewPanel createFloatMgr() {
        return new RoomImPanel(getContext(), rootView, mediaListener);
    }

    @Override
    protected GiftPanelController createGiftMgr() {
        // Must stay a GiftPanel, since initSubModules casts giftMgr to it.
        return new GiftPanel(getContext(), rootView, createSeatListener(), roomListener, activeDialog, getRoomUserId(), getRoomState(), getRoom());
    }

    @Override
    protected NoVideoViewManager createLiveStateMgr() {

        // When the video is hidden, this shows the no-video state, leaves full screen and hides
        // the actor-change loading view.
        return new NoVideoViewManager(getContext(), rootView, roomListener, videoChangeListener) {
            @Override
            public void onHideVideo() {
                showNoVideoData();
                videoChangeListener.setFullScreen(false);
                closeAllDialogs();
            }
        };
    }

    @Override
    protected BaseRoomComponent createScrollMgr(View root) {
        // The title bar's execute opens room info for the room's user, and its manager action
        // opens the actor popup and hides the player; both expect initSubModules to have run.
        TitleBarListener listener = new TitleBarListener(getManagerCallback()) {
            @Override
            public void execute() {
                requestRoomInfo(getRoomUserId());
            }

            @Override
            public void onManagerAction() {
                roomActManager.showPopup();
                playerMgr.hide();
            }
        };
        return new VertPanelManager((RoomControl) getRoom(), getActivity(), root, listener);
    }

    @Override
    protected RankPopupHolder createMessageMgr() {
        // The rank manager gets null as its loading dialog, and that null is handed on to each
        // RankDialog it builds.
        return new RoomRankManager(rootView, getContext(), roomEventListener, null, this);
    }

    @Override
    protected RoomRunwayManager createRankMgr() {
        return new RoomRunwayManager(getContext(), rootView, getRoomId(), getRoomState(), roomEventListener);
    }

    @Override
    protected void onKeyboardShown() {
        super.onKeyboardShown();
        ((ActorNoticeManager) anchorMgr).onStart();
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        ((ActorNoticeManager) anchorMgr).onPause();
    }

    private void showActorInfo(UserBean actor) {
        if(actor == null) return;
        // A null actor shows nothing; otherwise the loading view is shown later on mainHandler
        // with the actor's nickname and account.
        mainHandler.post(() -> {
            actorChangeLoadingManager.showActorChangeLoading(actor.getNickname(),actor.getAccount());
        });
    }

    /**
     * Title bar task that adds onManagerAction to AbstractVertTask; createScrollMgr implements
     * both it and execute.
     */
    public abstract static class TitleBarListener extends AbstractVertTask {

        public TitleBarListener(RoomCallbacks.ManagerCallback manager) {
            super(manager);
        }

        public abstract void onManagerAction();
    }

    /**
     * Adapter over the base actor callback that makes subclasses handle the low-balance and
     * long-press events.
     */
    public abstract static class ActorActionListener extends RoomCallbacks.ActorCallbackAdapter {

        public ActorActionListener(RoomCallbacks.ActorCallback listener) {
            super(listener);
        }

        public abstract void onNotEnoughMoney(UserBean anchor);

        public abstract void onActorLongClick(UserBean anchorInfo);
    }

    private void closeAllDialogs(){
        if(actorChangeLoadingManager != null) {
            // Posts the hide on mainHandler. It is skipped while initSubModules has not yet built
            // the manager. It is called from onHideVideo and onOpen.
            mainHandler.post(() -> actorChangeLoadingManager.hideActorChangeLoading());
        }
    }

    @Override
    public void onOpen() {
        Logger.info("TEST","MehsowProgramFragment     *****   onVideoPrepareEnd **** ");
        // The loading view is closed after the base open handling has run.
        super.onOpen();
        closeAllDialogs();
    }

    @Override
    protected RoomAudienceManager createPkMgr() {
        return new RoomAudienceManager(getContext(),rootView,createVideoListener()) {
            @Override
            public void setFullScreen(boolean full) {
                super.setFullScreen(full);
                // Leaving full screen also dismisses this manager's popup.
                if (!full) {
                    dismissPopup();
                }
            }
        };
    }
}
