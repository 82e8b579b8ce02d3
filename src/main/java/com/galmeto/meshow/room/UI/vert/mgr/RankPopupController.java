/*
 * Opens the member menu popup for a room user and keeps it up to date. showPopup passes the user's
 * account, id and online state to openPopup, which builds the popup through the overridable
 * createPopup, wires its listeners, shows it centered through the shared RoomPopup and, in
 * portrait, requests the user's rank match info to show or hide the PK rank section. Lifecycle
 * hooks dismiss the popup on exit or destroy, onRoomInfo swaps the room info handed to later
 * popups, and updateRank forwards follow-state changes to the latest popup.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetUserRankMatchInfoReq;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;

/**
 * 房间成员信息弹窗管理
 */
public class RankPopupController extends BaseManager implements RoomListeners.RoomGiftListener {

    protected Context context;
    /**
     * Room info given to each new popup; onRoomInfo replaces it, so popups already open keep the
     * old value.
     */
    protected GiftListInfo user;
    private RoomMemMenuPop.MenuActionListener popupListener;
    private RoomMemMenuPop.AttentionListener clickListener;
    /**
     * Cleared by the dismiss listener set in openPopup.
     */
    private boolean isPopupShowing;
    protected boolean isMyRoom = false;
    /**
     * The most recently built popup; rank replies and updateRank act on whatever this holds when
     * they run.
     */
    private RoomMemMenuPop popup;
    private boolean showRank = false;
    private RoomPopup popupManager;
    protected boolean isVoiceEnabled;
    private boolean isLandscape;
    private RoomCallback roomInfo;

    public RankPopupController(Context context, RoomCallback roomInfo, RoomMemMenuPop.MenuActionListener listener, RoomMemMenuPop.AttentionListener clickListener, GiftListInfo user, RoomPopup popupManager) {
        this(context, roomInfo, listener, clickListener, user, popupManager, false);
    }

    public RankPopupController(Context context, RoomCallback roomInfo, RoomMemMenuPop.MenuActionListener listener, RoomMemMenuPop.AttentionListener clickListener, GiftListInfo user, RoomPopup popupManager, boolean isMyRoom) {
        this(context, roomInfo, listener, clickListener, user, popupManager, isMyRoom, false);
    }

    /**
     * 个人信息相关复杂弹窗
     *
     * @param context
     * @param roomInfo
     * @param listener      弹窗点击事件
     * @param clickListener 弹窗 关注按钮 点击事件
     * @param user          当前房间信息
     */

    public RankPopupController(Context context, RoomCallback roomInfo, RoomMemMenuPop.MenuActionListener listener, RoomMemMenuPop.AttentionListener clickListener, GiftListInfo user, RoomPopup popupManager, boolean isMyRoom, boolean isVoiceEnabled) {
        super();
        this.context = context;
        if (roomInfo != null)
            this.roomInfo = roomInfo;
        this.popupListener = listener;
        this.clickListener = clickListener;
        this.user = user;
        this.popupManager = popupManager;
        this.isMyRoom = isMyRoom;
        this.isVoiceEnabled = isVoiceEnabled;
    }

    public void showPopup(UserBean memberInfo, boolean isShowDijiao, boolean isHideGiftIcon) {
        openPopup(memberInfo.getAccount(), memberInfo.getUserId(), memberInfo.isOnline()
                , memberInfo, isShowDijiao, isHideGiftIcon);
    }

    /**
     * Description: 弹窗信息总入口
     *
     * @param nickName     用户名昵称
     * @param userId       用户id
     * @param onLine       是否在线
     * @param memberInfo
     * @param isShowDijiao
     */
    private void openPopup(String nickName, long userId, boolean onLine, UserBean memberInfo
            , boolean isShowDijiao, boolean hideLevelIcons) {
        // Each call builds a new popup and replaces the field, so earlier popups no longer receive
        // rank or follow updates.
        popup = createPopup(nickName, userId, onLine, memberInfo, isShowDijiao);
        popup.setHideLevelIcons(hideLevelIcons);
        popup.setHideSecondary(showRank);
        popup.setInTopLayout(isLandscape);
        popup.setMenuListener(popupListener);// 弹窗 相关点击事件
        popup.setAttentionListener(clickListener);
        // The popup must be attached as host before the event info, dismiss listener and show
        // call, which all work on the attached host.
        popupManager.attachHost(popup);
        popupManager.setEventInfo(RemarkReporter.getPageName("300")
                , "303", context);
        popupManager.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupManager.getHost() instanceof RoomMemMenuPop) {
                }
                isPopupShowing = false;
            }
        });
        popupManager.showAtGravity(Gravity.CENTER);
        //刷新弹窗 一些数据
        if (userId != -999 && !isLandscape) {
            loadUserRank(userId);
        }
        RemarkReporter.insertNormalPage(context, "303", "99");
    }

    // 子类可重写以创建不同的弹窗
    protected RoomMemMenuPop createPopup(String nickName, long userId, boolean onLine
            , UserBean memberInfo, boolean isShowDijiao) {
        return new RoomMemMenuPop(context, nickName, userId, onLine, memberInfo, user, isShowDijiao
                , isMyRoom, isVoiceEnabled);
    }

    private void loadUserRank(long userId) {
        TaskQueue.getInstance().add(new GetUserRankMatchInfoReq(context, userId, new ResultCallback<GenericParser<UserRankMatchInfo>>() {
            @Override
            public void onResult(GenericParser<UserRankMatchInfo> result) throws Exception {
                // Success with data shows the PK rank section; success without data leaves it
                // unchanged.
                if (result.isSuccess()) {
                    if (result.getData() != null) {
                        if (popup != null) {
                            popup.showPkRank(result.getData());
                        }
                    }
                } else if (result.getCode() == 5106040201L || result.getCode() == 10000000L) {
                    if (popup != null) {
                        popup.hidePkRank();
                    }
                }
            }
        }));
    }

    @Override
    public void onExit() {
        super.onExit();
        // Leaving the room reports the dismissal, while onDestroy closes the popup without a
        // report.
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismissPopup();
            RemarkReporter.insertNormalPage(context, "303", "97");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismissPopup();
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // Affects only popups created after this call.
        this.user = roomInfo;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }


    @Override
    public void updateRank(boolean isFollowed, long userId) {
        // Does nothing when no popup has been built yet.
        if (popup != null) {
            popup.refreshAttentionState(isFollowed, userId);
        }
    }

}
