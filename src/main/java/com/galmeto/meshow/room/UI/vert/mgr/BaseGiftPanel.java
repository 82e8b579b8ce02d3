/*
 * Runs the gift side of a room screen: it sends gift packets over the room socket, keeps the
 * shared recipient list in the GiftSelection singleton, and drives the combo button that re-sends
 * the last gift. Room data arrives through onRoomInfo, which builds the views on first use and
 * then rebuilds the recipient list from the room's badges and the current user. Each send records
 * lastGiftId, lastGiftCount and comboCount. The combo button's callbacks reuse those values and,
 * when a run ends, compare the combo total with minRunWayPrice. View work is routed through
 * PanelHandler by message number, and subclasses supply onPanelRefresh and onAnchorChanged.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.sns.socket.SocketMessageCache;
import com.galmeto.kkcommon.sns.socket.parser.StockGiftCountParser;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.anim.AnimConfig;
import com.galmeto.kkcommon.util.anim.AnimHelper;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.PendingMessageHolder;
import com.galmeto.meshow.room.StockGiftManager;
import com.galmeto.meshow.room.chat.GiftChatMessage;
import com.galmeto.meshow.room.chat.GiftComboController;
import com.galmeto.meshow.room.dialog.AnimatedFlagDialog;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.poplayout.BaseGiftPop;
import com.galmeto.meshow.room.sns.req.GetGameMoneyReq;
import com.galmeto.meshow.room.widget.ComboNumberLayout;
import com.galmeto.meshow.room.widget.GiftComboBtn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The constructor only stores its arguments. The views, chatPanel, popLayout and comboTimer are
 * created later by setupPanel, on the first onRoomInfo, so anything that uses them must run after
 * that.
 */
public abstract class BaseGiftPanel extends BaseManager implements RoomListeners.RoomPanelListener,
        RoomListeners.RoomGiftListener, RoomListeners.RoomChatListener {
    private static final String logTag = BaseGiftPanel.class.getSimpleName();

    public static String keepGiftTag = "keep_gift";

    /**
     * Static, so every panel instance shares it. setCurrentGift moves each received member to its
     * end, and onExit empties it.
     */
    protected static ArrayList<RoomMember> sentGifts = new ArrayList<RoomMember>();

    /** UI组件 **/
    protected LinearLayout giftPanelLayout;
    protected EditText inputEdit;
    protected Button sendButton;
    protected GiftComboController chatPanel;

    /**
     * Created in initPanel, which the constructor calls, so it is non-null in every later method
     * that calls it directly.
     */
    protected PanelHandler handler;
    protected View rootView;
    protected Animation fadeInAnim;
    protected Animation fadeOutAnim;
    protected View continueGiftView;

    protected RoomPopup popManager;
    PendingMessageHolder popLayout;

    /** 状态标识 **/
    protected volatile boolean initialized = false;
    /**
     * One-shot flag: closeGiftPanel calls onPanelRefresh only when it is set, and clears it first.
     */
    protected boolean pendingRefresh = false;
    protected boolean hidden = false;
    /**
     * Set by showGiftPanelReady when a callback exists, and read through isSendPending; nothing in
     * this class sets it back to false.
     */
    protected boolean sendPending;
    /**
     * A value of -1 means nothing is pending. Message 4 copies a non-negative value into
     * GiftSelection.batchNumber, refreshes, and puts -1 back.
     */
    protected int pendingGiftCode = -1;

    protected Context hostContext;
    protected long roomId;
    protected int roomMode;
    protected GiftListInfo currentUser;
    protected RoomCallback socketSender;
    protected RoomInfo roomGiftSource;
    protected RoomCallbacks.PanelCallback panelCallback;
    /**
     * Gate read by onGiftMessage; onResume sets it and onRoomInfo clears it.
     */
    private boolean stopped = false;
    /**
     * Made once in initComboTimer; onExit stops it and onDestroy releases it.
     */
    private StockGiftManager comboTimer;

    /** 礼物连击相关变量 **/
    private GiftComboBtn comboButton;
    private ImageView giftImage;
    /**
     * Running total of gifts sent in the current combo run. Each send adds its count, and
     * onComboEnd sets it back to 0 after the runway check.
     */
    private int comboCount = 0;
    /**
     * Price times count of the latest direct send; sendGiftAndCheckCombo compares it with the
     * maximum pay amount to decide whether the combo button appears.
     */
    private long lastTotalPrice;
    /**
     * lastGiftId and lastGiftCount are the gift and count that sendComboGift repeats on every
     * combo tick.
     */
    private int lastGiftId;
    private int lastGiftCount;
    private long minRunWayPrice = 50000L; // 跑道的最小价格是5万

    /**
     * The circle in the combo layout that shrinks to 95% while the combo button is held.
     */
    private View scaleTarget;
    private Dialog dialog;
    private RoundProgressBar comboProgressBar;
    /**
     * Kept in a field so that initComboTimer attaches the same listener however many times it
     * runs.
     */
    private StockGiftManager.StockRefreshListener comboTimerListener;
    /**
     * Four tappable count views in the combo layout, whose tags tagClickCallback parses as integer
     * ticks. They are looked up only when group gifts are enabled, so otherwise they stay null.
     */
    View comboCountView1, comboCountView2, comboCountView3, comboCountView4;
    /**
     * Built once together with the count views, then replayed on each showComboAnimation.
     */
    ValueAnimator comboAnimator1, comboAnimator2, comboAnimator3, comboAnimator4;

    /**
     * Filled from the game money request in loadAnchorInfo, not from room data.
     */
    protected long anchorId = 0;

    // 标签为 true 时交给回调处理，否则关闭弹窗并上报
    protected View.OnClickListener giftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored while the callback reports busy; with no callback at all the
            // click goes ahead.
            if (panelCallback == null || !panelCallback.isBusy()) {
                // A null tag reads as false, so untagged views take the dismiss-and-report branch.
                if (view.getTag() != null ? ((Boolean) view.getTag()).booleanValue() : false) {
                    if (panelCallback != null) {
                        panelCallback.onGiftIconClick();
                    }
                } else {
                    popManager.dismiss();
                    CommonSetting.getInstance().setStatPage("309");
                    // Page 309 becomes the stat page on every such click, but the 30906 remark is
                    // written only when the room is the user's own.
                    if (CommonUtil.isSelfRoom(hostContext, roomId)) {
                        RemarkReporter.insertNormalPage(hostContext, "309", "30906");
                    }
                }
            }
        }
    };


    /**
     * Nothing is inflated here; the socket message cache is started and stays open until
     * setupPanel ends it.
     */
    public BaseGiftPanel(Context context, View rootView, RoomCallbacks.PanelCallback panelCallback, RoomPopup popManager,
                         Dialog dialog, long roomId, int roomMode, RoomCallback socketSender) {
        super();
        initPanel(context, rootView, panelCallback, popManager, dialog, roomId, roomMode, socketSender);
    }

    public boolean isSendPending() {
        return sendPending;
    }

    @Override
    public void onTimeChanged(long timeLeft) {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // chatPanel stays null until setupPanel runs, so calls before the first onRoomInfo do
        // nothing.
        if (chatPanel != null) {
            chatPanel.setHidden(hidden);
        }
    }

    public void moveComboLayoutsDown(int height) {
        if (chatPanel != null) {
            chatPanel.moveLayoutsDown(height);
        }
    }

    @Override
    public void onPanelPaused() {
    }

    @Override
    public void hidePanel() {
        // Posted rather than run directly, so the visibility change runs on the handler's looper
        // after any messages already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (panelCallback != null) {
                    panelCallback.setPanelVisible(false);
                }
            }
        });
    }

    @Override
    public void onPanelStateChanged(boolean visible, long timeLeft) {
    }

    /**
     * A null gift or user leaves everything unchanged. artistId is copied from a RoomMember, and is
     * otherwise the user's room id.
     */
    protected void fillGiftInfo(RoomMember gift, UserBean showUser) {
        if (gift == null || showUser == null) {
            return;
        }
        // a receiver's own artistId is read before it is written: the receiver may be gift itself
        gift.setArtistId(showUser instanceof RoomMember ? ((RoomMember) showUser).artistId : showUser.getRoomId());
        gift.setAccount(showUser.getAccount());
        gift.setProvince(showUser.getProvince());
    }

    /**
     * Removes every non-null member whose hidden flag is false, and keeps hidden members and null
     * slots.
     */
    protected void clearNonKeepGifts() {
        // Every edit of the shared extras list locks on the class object, so all panel instances,
        // of any subclass, serialize on one lock.
        synchronized (BaseGiftPanel.class) {
            if (GiftSelection.getInstance().extras != null && GiftSelection.getInstance().extras.size() > 0) {
                // Walks from the end so that a removal only shifts entries already visited: in [A,
                // B, C], removing B at index 1 leaves index 0 as A, still to be checked.
                for (int i = GiftSelection.getInstance().extras.size() - 1; i >= 0; i--) {
                    if (GiftSelection.getInstance().extras.get(i) != null
                            && !GiftSelection.getInstance().extras.get(i).hidden) {
                        GiftSelection.getInstance().extras.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Drops members that belong to a room other than this panel's roomId, leaving hidden ones in
     * place.
     */
    private void removeGiftsForOtherRoom() {
        synchronized (BaseGiftPanel.class) {
            if (GiftSelection.getInstance().extras != null && GiftSelection.getInstance().extras.size() > 0) {
                for (int i = GiftSelection.getInstance().extras.size() - 1; i >= 0; i--) {
                    // The condition reduces to three parts: the entry is non-null, its room id
                    // differs from roomId, and it is not hidden. Null entries and hidden ones
                    // stay.
                    if ((GiftSelection.getInstance().extras.get(i) == null || roomId != GiftSelection.getInstance().extras
                            .get(i).getRoomId())
                            && GiftSelection.getInstance().extras.get(i) != null && !GiftSelection.getInstance().extras.get(i).hidden) {
                        GiftSelection.getInstance().extras.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Adds one member for each non-null badge of roomGiftSource. Each member is built from the
     * badge's id, its name, and the room title joined with the badge sequence. The contains check,
     * which relies on RoomMember's equals, keeps repeated calls from adding duplicates.
     */
    private void addRoomGifts() {
        synchronized (BaseGiftPanel.class) {
            // Adds nothing before setRoomInfo, or after clearRoomGift or onResume, while
            // roomGiftSource is null.
            if (GiftSelection.getInstance().extras != null && roomGiftSource != null) {
                Badge headBadge = roomGiftSource.headBadge;
                Badge footBadge = roomGiftSource.footBadge;
                Badge rankBadge = roomGiftSource.rankBadge;
                Badge fansBadge = roomGiftSource.fansBadge;
                Badge levelBadge = roomGiftSource.levelBadge;

                if (headBadge != null) {
                    RoomMember gift = new RoomMember(headBadge.getId(), headBadge.getName(), roomGiftSource.title
                            + headBadge.getSequence());
                    if (!GiftSelection.getInstance().extras.contains(gift)) {
                        GiftSelection.getInstance().extras.add(gift);
                    }
                }

                if (footBadge != null) {
                    RoomMember gift = new RoomMember(footBadge.getId(), footBadge.getName(), roomGiftSource.title
                            + footBadge.getSequence());
                    if (!GiftSelection.getInstance().extras.contains(gift)) {
                        GiftSelection.getInstance().extras.add(gift);
                    }
                }

                if (rankBadge != null) {
                    RoomMember gift = new RoomMember(rankBadge.getId(), rankBadge.getName(), roomGiftSource.title
                            + rankBadge.getSequence());
                    if (!GiftSelection.getInstance().extras.contains(gift)) {
                        GiftSelection.getInstance().extras.add(gift);
                    }
                }

                if (fansBadge != null) {
                    RoomMember gift = new RoomMember(fansBadge.getId(), fansBadge.getName(), roomGiftSource.title
                            + fansBadge.getSequence());
                    if (!GiftSelection.getInstance().extras.contains(gift)) {
                        GiftSelection.getInstance().extras.add(gift);
                    }
                }

                if (levelBadge != null) {
                    RoomMember gift = new RoomMember(levelBadge.getId(), levelBadge.getName(), roomGiftSource.title
                            + levelBadge.getSequence());
                    if (!GiftSelection.getInstance().extras.contains(gift)) {
                        GiftSelection.getInstance().extras.add(gift);
                    }
                }
            }
        }
    }

    /**
     * Pruning runs before the new badges are added and judges entries by this panel's roomId, not
     * by roomInfo. A null roomInfo is ignored and the old source is kept.
     */
    public void setRoomInfo(RoomInfo roomInfo) {
        if (roomInfo != null) {
            roomGiftSource = roomInfo;
            removeGiftsForOtherRoom();
            addRoomGifts();
        }
    }

    /**
     * Drops the room source and prunes other-room entries. When a current user exists, giftExtra
     * is refreshed from that user unless it is hidden, and the user is made sure to be in extras.
     * With no current user it stops after pruning.
     */
    public void clearRoomGift() {
        roomGiftSource = null;
        removeGiftsForOtherRoom();
        if (currentUser != null && GiftSelection.getInstance().giftExtra != null && !GiftSelection.getInstance().giftExtra.hidden) {
            fillGiftInfo(GiftSelection.getInstance().giftExtra, currentUser);
        }
        if (currentUser == null) {
            return;
        }
        // The user is added as a member built from room id, account and province, and only if no
        // equal member is already present.
        RoomMember lastGift = new RoomMember(currentUser.getRoomId(), currentUser.getAccount(), currentUser.getProvince());
        synchronized (BaseGiftPanel.class) {
            if (!GiftSelection.getInstance().extras.contains(lastGift)) {
                GiftSelection.getInstance().extras.add(lastGift);
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public PendingMessageHolder getPopLayout() {
        return popLayout;
    }

    /**
     * Called from the constructor, so a subclass override runs before the subclass's own field
     * initializers and must not rely on them.
     */
    protected void initPanel(Context context, View rootView, RoomCallbacks.PanelCallback panelCallback, RoomPopup popManager,
                             Dialog dialog, long roomId, int roomMode, RoomCallback socketSender) {
        handler = new PanelHandler(this);
        hostContext = context;
        this.rootView = rootView;
        this.panelCallback = panelCallback;
        this.popManager = popManager;
        this.dialog = dialog;
        this.roomId = roomId;
        this.roomMode = roomMode;
        this.socketSender = socketSender;

        this.initialized = false;

        // Opens a socket message cache window. setupPanel closes it with endCache once the views
        // exist, and onDestroy also calls endCacheOnDestroy.
        SocketMessageCache.startCache();
    }

    /**
     * Runs from the first onRoomInfo and must come before any use of chatPanel, popLayout, the
     * fade animations or comboTimer. initialized is written last, and it is volatile, so a thread
     * that reads it as true also sees the fields assigned above.
     */
    protected void setupPanel(Context context, final View rootView) {
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.kk_fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);

        popLayout = new PendingMessageHolder();

        initComboTimer();

        chatPanel = new GiftComboController(context, rootView, isTypeTwo());

        // Starts from a reset selection; onRoomInfo rebuilds extras right after this returns.
        GiftSelection.getInstance().reset();

        loadAnchorInfo();

        SocketMessageCache.endCache();
        initialized = true;
    }

    protected void loadAnchorInfo() {
        // The request is queued on TaskQueue. On success anchorId takes the returned game money
        // and subclasses are told through onAnchorChanged. A failed result leaves anchorId
        // unchanged.
        if (shouldQueryMoney()) {
            TaskQueue.getInstance().add(new GetGameMoneyReq(hostContext, new ResultCallback<GetGameMoneyReq.GameMoneyParser>() {
                @Override
                public void onResult(GetGameMoneyReq.GameMoneyParser getGameMoneyParser) throws Exception {
                    if (getGameMoneyParser.isSuccess()) {
                        anchorId = getGameMoneyParser.getGameMoney();
                        onAnchorChanged(anchorId);
                    }
                }
            }));
        }
    }

    /**
     * The game money belongs to the account, so it is asked for only when no login is needed.
     */
    protected boolean shouldQueryMoney() {
        return !isLoginNeeded();
    }

    /**
     * Clears chat and combo state, the shared selection and the gift records.
     */
    @Override
    public void onResume() {
        super.onResume();
        // From here until the next onRoomInfo, onGiftMessage drops every message.
        stopped = true;
        if (chatPanel != null) {
            chatPanel.clearMessages();
            chatPanel.stopCombos();
        }

        // With the source gone, addRoomGifts adds nothing until setRoomInfo supplies a new one.
        roomGiftSource = null;
        // Calls to tryStartCombo go back to queuing their work in pendingTask until pausePopLayout
        // runs again.
        pendingStart = false;

        GiftSelection.getInstance().reset();

        GiftManager.getInstance().clearGiftRecords();
        GiftManager.getInstance().resetActivityCategory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Message 5 dismisses the gift popup if it is showing. It is queued, so it runs after
            // this method returns, and PanelHandler skips it if the panel has already been
            // collected.
            handler.sendEmptyMessage(5);
        }
        if (comboTimer != null) {
            comboTimer.release();
        }
        if (chatPanel != null) {
            chatPanel.releaseCombos();
        }
        GiftManager.getInstance().removeCategoriesOfType(2);
        GiftSelection.getInstance().reset();
        GiftManager.getInstance().clearGiftRecords();
        GiftManager.getInstance().resetActivityCategory();

        pendingStart = false;

        // Passes the concrete class name, so the call names the subclass rather than this base
        // class.
        SocketMessageCache.endCacheOnDestroy(getClass().getSimpleName());
    }

    /**
     * Runs on the main thread. The first call builds the views; after that, every call rebuilds
     * extras from scratch: clear the list, add the room badges, then add the current user. The
     * panel is closed with flag 1 at the end.
     */
    @Override
    public void onRoomInfo(final GiftListInfo currentUser) {
        runOnMainThread(new Runnable() {
            public void run() {
                if (!initialized) {
                    setupPanel(hostContext, rootView);
                }

                stopped = false;

                // -1 marks no artist; when currentUser is non-null, updateGiftSelection overwrites
                // it through fillGiftInfo.
                GiftSelection.getInstance().giftExtra.setArtistId(-1L);

                synchronized (BaseGiftPanel.class) {
                    if (GiftSelection.getInstance().extras != null) {
                        GiftSelection.getInstance().extras.clear();
                    }
                }

                addRoomGifts();

                if (currentUser != null) {
                    // Compared before roomId is overwritten below. With roomId 100 and a user in
                    // room 200, giftExtra is unhidden and roomId becomes 200.
                    if (roomId != currentUser.getRoomId()) {
                        GiftSelection.getInstance().giftExtra.hidden = false;
                    }

                    BaseGiftPanel.this.currentUser = currentUser;
                    roomId = currentUser.getRoomId();
                    BaseGiftPanel.this.roomMode = currentUser.getRoomMode();
                    updateGiftSelection(currentUser);
                }

                // Flag 1 reaches onPanelRefresh only if pendingRefresh was set.
                closeGiftPanel(1);
            }
        });
    }

    /**
     * Stores the gift with its category index and page: savedPosition is the gift's index divided
     * by 8 with integer division, so index 19 gives 2. A null gift leaves all three saved values
     * as they were.
     */
    public void onGiftChanged(Gift gift) {
        if (gift != null) {
            int batch = GiftManager.getInstance()
                    .findCategoryIndexOfGift(gift.getId());
            int index = GiftManager.getInstance().indexOfGift(
                    gift.getId());

            GiftSelection.getInstance().savedGift = gift;
            GiftSelection.getInstance().savedPosition = index / 8;
            GiftSelection.getInstance().savedBatchNumber = batch;
        }
    }


    /**
     * Acts only while a current user exists. The gift comes back through a callback, and both
     * saving it and the showGiftPanelReady sequence run on the main thread.
     */
    protected void loadGiftCategory(int badgeId) {
        if (currentUser != null) {
            GiftManager.getInstance().getGift(badgeId, new ValueConsumer[]{(ValueConsumer<Gift>) gift -> runOnMainThread(() -> {
                onGiftChanged(gift);
                showGiftPanelReady();
            })});
        }
    }

    /**
     * Fills giftExtra from the user, then adds a member for the user to extras unless an equal one
     * is already there.
     */
    protected void updateGiftSelection(UserBean user) {
        synchronized (BaseGiftPanel.class) {
            if (user != null) {
                fillGiftInfo(GiftSelection.getInstance().giftExtra, user);

                RoomMember lastGift = new RoomMember(user.getRoomId(), user.getAccount(), user.getProvince());
                if (!GiftSelection.getInstance().extras.contains(lastGift)) {
                    GiftSelection.getInstance().extras.add(lastGift);
                }
            }
        }
    }

    public void onGiftMessage(final GiftChatMessage msg) {
        Logger.debug("kk_gift", "Receive Gift hitTimes=" + msg.hitTimes);
        if (stopped) {
            return;
        }
        // A combo message closes the open gift popup before the message is passed to chatPanel.
        if (msg.isCombo() && popManager != null && popManager.isShowing()) {
            popManager.dismiss();
        }
        if (msg != null && chatPanel != null) {
            chatPanel.addMessage(msg);
        }
    }

    /**
     * Posted with a 50 ms delay, and chatPanel is read only when the runnable runs, so a panel set
     * up in the meantime still shows the window.
     */
    public void showGiftWindow(final String text, final int first, final int second) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseGiftPanel.this.chatPanel != null) {
                    BaseGiftPanel.this.chatPanel.showGiftWindow(text, first, second);
                }
            }
        }, 50L);
    }

    private boolean isLoginNeeded() {
        return CommonSetting.getInstance().needsLogin();
    }

    /**
     * Replaces giftExtra outright with a member built from the head badge, then runs the open
     * sequence; if either argument is null, nothing happens.
     */
    public void setGiftInfo(RoomInfo anchorInfo, Badge headBadge) {
        if (headBadge != null && anchorInfo != null) {
            RoomMember gift = new RoomMember(headBadge.getId(), headBadge.getName(), anchorInfo.title + headBadge.getSequence());
            GiftSelection.getInstance().giftExtra = gift;
            showGiftPanelReady();
        }
    }

    /**
     * The remark's param is 2 when AnimatedFlagDialog.paused is set and 1 otherwise. Message 3
     * queues onPanelRefresh(0), and sendPending is set before onOpen is called.
     */
    public void showGiftPanelReady() {
        if (handler != null) {
            RemarkReporter.insertNormalRemarkPairs("300", "30016", new String[]{"param", AnimatedFlagDialog.paused ? "2" : "1"});
            handler.sendEmptyMessage(3);
            if (panelCallback != null) {
                sendPending = true;
                panelCallback.onOpen();
            }
        }

        // The first-payment prompt is tried once: the stored flag is cleared right after the
        // check, whether or not showRechargeIfEmptyCheck showed anything.
        if (!AppSettings.getInstance().isLoginWithoutLogout() && RoomUtils.isLiveRoomOpen()
                && AppSettings.getInstance().getFirstLoginShowFirstPayment()
                && !AnimatedFlagDialog.showing) {
            showRechargeIfEmptyCheck();
            AppSettings.getInstance().setFirstLoginShowFirstPayment(false);
        }
    }

    /**
     * Marks the panel hidden and tells the callback first, hides the layout only if it is on
     * screen, runs a pending refresh with the given flag, and empties the input box.
     */
    protected void closeGiftPanel(int flag) {
        hidden = true;
        if (panelCallback != null) {
            panelCallback.onPanelCleared();
        }
        if (giftPanelLayout != null && giftPanelLayout.isShown()) {
            giftPanelLayout.setVisibility(View.GONE);
        }

        if (pendingRefresh) {
            pendingRefresh = false;
            onPanelRefresh(flag);
        }

        if (this.inputEdit != null) {
            inputEdit.setText("");
        }
    }

    /**
     * Popup sends always go through sendGiftAndCheckCombo with needCombo true, so they may bring
     * up the combo button.
     */
    protected BaseGiftPop.GiftSendListener createPopCallback() {
        return new BaseGiftPop.GiftSendListener() {
            @Override
            public void onGiftSend(Gift gift, RoomMember selectedGift, int count) {
                sendGiftAndCheckCombo(gift, selectedGift, count, true);
            }
        };
    }

    /**
     * Rejects the send while busy, or with a null gift or recipient, a recipient room id of 0, or
     * no callback. Unlike sendGiftAndCheckCombo it never shows the combo button, but it still
     * records the last gift and adds to comboCount.
     */
    public void sendGift(final Gift gift, RoomMember toWho, int count, long fromWho) {
        if (panelCallback != null && panelCallback.isBusy()) {
            return;
        }

        if (gift == null || toWho == null || toWho.getRoomId() == 0 || panelCallback == null) {
            return;
        }

        // A negative product, for example from a negative count, shows the not-enough-money toast
        // and sends nothing.
        if (gift.getPrice() * count < 0) {
            CommonUtil.showToast(R.string.kk_not_enough_money);
            return;
        }

        final int giftId = gift.getId();

        // fromWho is a long here, so Java picks the long overload of sendGiftPacket, which builds
        // the text with buildSendGiftWithLevel. A gift of category type 2 is sent with clientinfo
        // 1; any other type is sent with 0.
        sendGiftPacket(giftId, toWho.getRoomId(), count, gift instanceof StockGift, false, toWho.artistId,
                gift.getCategoryType() == 2 ? 1 : 0,
                fromWho);

        lastTotalPrice = gift.getPrice() * count;
        lastGiftId = giftId;
        lastGiftCount = count;
        comboCount += count;
    }


    /**
     * Chosen when the last argument's static type is long; the int overload below uses
     * buildSendGift instead.
     */
    protected void sendGiftPacket(int giftId, long targetId, int giftCount, boolean isStockGift, boolean batchSend, long aristId, int clientinfo, long fromWho) {
        String messageText = SocketMessageBuilder.buildSendGiftWithLevel(giftId, targetId, giftCount, isStockGift, batchSend, aristId, clientinfo, fromWho);
        socketSender.onText(messageText);
    }

    public void sendGiftAndCheckCombo(final Gift gift, RoomMember toWho, int count, boolean needCombo) {
        if (panelCallback != null && panelCallback.isBusy()) {
            return;
        }
        if (gift == null || panelCallback == null) {
            return;
        }
        if (gift.getPrice() * count < 0) {
            CommonUtil.showToast(R.string.kk_not_enough_money);
            return;
        } else {
            // giftExtra is updated from the recipient only after the price check passes.
            fillGiftInfo(GiftSelection.getInstance().giftExtra, toWho);
        }

        // giftExtra is marked hidden. A copy with the same room id, account, province and
        // artistId, also hidden, then replaces any equal entry and lands at the end of extras.
        GiftSelection.getInstance().giftExtra.hidden = true;
        RoomMember receivedGiftExtra = new RoomMember(GiftSelection.getInstance().giftExtra.getRoomId(),
                GiftSelection.getInstance().giftExtra.getAccount(), GiftSelection.getInstance().giftExtra.getProvince());
        receivedGiftExtra.artistId = GiftSelection.getInstance().giftExtra.artistId;
        receivedGiftExtra.hidden = true;
        replaceGift(receivedGiftExtra);

        final int giftId = gift.getId();

        // A recipient with user id 0 falls back to this panel's roomId. sendGift rejects a
        // recipient with room id 0 instead.
        sendGiftPacket(giftId, (toWho.getUserId() == 0 ? roomId : toWho.getUserId()), count, gift instanceof StockGift,
                false, toWho.artistId,
                gift.getCategoryType() == 2 ? 1 : 0,
                1);

        lastTotalPrice = gift.getPrice() * count;
        lastGiftId = giftId;
        lastGiftCount = count;
        comboCount += count;
        // The combo button appears only when needCombo is set, the user's rich level is at least
        // the gift's, and either the selected gift is a stock gift or the total is within the max
        // pay amount. For price 100 and count 10, the total of 1000 passes only if the max is at
        // least 1000.
        if ((GiftSelection.getInstance().currentGift instanceof StockGift || lastTotalPrice <= AppSettings.getInstance()
                .getMaxPayAmount())
                && needCombo && CommonSetting.getInstance().getRichLevel() >= gift.getRichLevel()) {
            showComboButton();
        }
    }

    /**
     * The literal 1 from sendGiftAndCheckCombo and the int tick from sendComboGift both select
     * this overload, as the more specific match for an int argument.
     */
    protected void sendGiftPacket(int giftId, long targetId, int giftCount, boolean isStockGift, boolean batchSend, long aristId, int clientinfo, int fromWho) {
        String messageText = SocketMessageBuilder.buildSendGift(giftId, targetId, giftCount, isStockGift, batchSend, aristId, clientinfo, fromWho);
        socketSender.onText(messageText);
    }

    /**
     * Removes an equal entry first, so the given member always ends up last in extras.
     */
    protected void replaceGift(RoomMember lastGift) {
        synchronized (BaseGiftPanel.class) {
            if (GiftSelection.getInstance().extras.contains(lastGift)) {
                GiftSelection.getInstance().extras.remove(lastGift);
            }

            GiftSelection.getInstance().extras.add(lastGift);
        }
    }

    /**
     * Shows the recharge prompt only when both first-recharge settings are 0 and a callback
     * exists.
     */
    private boolean showRechargeIfEmptyCheck() {
        if (AppSettings.getInstance().getFirstRechargePackageId() == 0
                && AppSettings.getInstance().getFirstRechargeStatus() == 0 && panelCallback != null) {
            panelCallback.showRecharge();
            return true;
        }
        return false;
    }

    /**
     * The stub is inflated only on the first call, and the views found in it are kept in fields
     * for later calls.
     */
    private void showComboButton() {
        if (continueGiftView == null) {
            ViewStub continueViewStub = (ViewStub) rootView.findViewById(R.id.stub_continue_gift);
            continueViewStub.inflate();

            continueGiftView = rootView.findViewById(R.id.continue_gift_layout);

            comboButton = (GiftComboBtn) continueGiftView.findViewById(R.id.gift_combo_btn);
            comboButton.setDuration(2700L).setFrontColor(
                    ResourceUtil.getColorRes(R.color.kk_feab14));
            comboProgressBar = (RoundProgressBar) continueGiftView.findViewById(R.id.gift_combo_propgress);
            giftImage = (ImageView) continueGiftView.findViewById(R.id.gift);
            scaleTarget = continueGiftView.findViewById(R.id.gift_btn_circle);
        }

        // Cancels any queued fade-out (message 2), so it cannot hide the button that is about to
        // be shown.
        handler.removeMessages(2);

        fadeInAnim.setDuration(250);
        // The layout is shown, animated and given a new listener only when both a saved gift and a
        // giftExtra exist; comboButton.start runs in either case.
        if (GiftSelection.getInstance().savedGift != null && GiftSelection.getInstance().giftExtra != null) {

            continueGiftView.setVisibility(View.VISIBLE);
            continueGiftView.clearAnimation();
            continueGiftView.startAnimation(fadeInAnim);
            showComboAnimation(continueGiftView);

            // The listener is attached after startAnimation; onContinueViewShown fires when the
            // 250 ms fade-in ends.
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (panelCallback != null) {
                        panelCallback.onContinueViewShown();
                    }
                }
            });

            if (GiftSelection.getInstance().savedGift != null) {

                String iconUrl = GiftManager.getInstance().getGiftIconUrl(
                        GiftSelection.getInstance().savedGift.getId());
                // Glide is given the application context, so the load is tied to the application's
                // lifecycle rather than to a screen's.
                Glide.with(hostContext.getApplicationContext()).load(iconUrl).asBitmap()
                        .into(giftImage);
            }

            // Each call replaces the previous listener with a fresh one.
            comboButton.setListener(new GiftComboBtn.ClickListener() {

                @Override
                public void onComboTick() {

                }

                @Override
                public void onComboStart() {
                    // A press on the combo button sends one tick of the last gift.
                    sendComboGift(1);
                }

                @Override
                public void onComboEnd() {

                    try {
                        // A held pending message is handed to the callback's queue before the
                        // layout fades out.
                        if (getPopLayout().hasPending() && panelCallback != null) {
                            panelCallback.enqueuePending(getPopLayout().take());
                        }

                        // Message 2 starts the fade-out of the combo layout.
                        handler.sendEmptyMessage(2);

                        Logger.info(logTag, "mGift->" + GiftSelection.getInstance().savedGift);
                        Logger.info(logTag, "mMinRunWay->" + minRunWayPrice);
                        if (GiftSelection.getInstance().savedGift != null) {
                            Logger.info(logTag, "mGift.getPrice()->" + GiftSelection.getInstance().savedGift.getPrice());
                            long totalPrice = GiftSelection.getInstance().savedGift.getPrice() * comboCount;
                            Logger.info(logTag, "totalPrice->" + totalPrice);
                            // The runway message goes out only when the gift price times the whole
                            // combo count reaches minRunWayPrice. Price 1000 with comboCount 60
                            // gives 60000, which passes; with comboCount 40 it gives 40000, which
                            // does not.
                            if (totalPrice >= minRunWayPrice) {
                                // The room id comes from currentUser when it is known, and from
                                // roomId otherwise.
                                socketSender.onText(SocketMessageBuilder.buildGiftSend(currentUser != null ? currentUser.getRoomId() : roomId,
                                        GiftSelection.getInstance().savedGift.getId()));
                            }
                            // comboCount is reset only when a saved gift exists.
                            comboCount = 0;
                        }

                        resetComboViews();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPressDown() {
                    // Shrinks the circle while the finger is down; onPressUp restores it.
                    scaleTarget.setScaleX(0.95f);
                    scaleTarget.setScaleY(0.95f);
                }

                @Override
                public void onPressUp() {
                    scaleTarget.setScaleX(1f);
                    scaleTarget.setScaleY(1f);
                }
            });
        }

        comboButton.start();
    }


    /**
     * tick multiplies the amount that is checked, but the packet carries lastGiftCount as its
     * count and tick as its last argument, and comboCount grows by lastGiftCount alone. With
     * lastGiftCount 10 and tick 3, 30 is checked, 10 is sent with tick 3, and comboCount rises by
     * 10.
     */
    private void sendComboGift(int tick) {
        if (isGiftBlocked() || GiftSelection.getInstance().savedGift == null || GiftSelection.getInstance().giftExtra == null) {
            return;
        }
        // When a check returns true, this method stops and leaves any sending to the check's
        // callback. For a stock gift the callback sends the gift's getGiftCount; for a paid gift
        // it sends the integer it is given.
        if (GiftSelection.getInstance().savedGift instanceof StockGift) {
            if (((StockGift) GiftSelection.getInstance().savedGift).checkEnough(hostContext, lastGiftCount * tick,
                    () -> {
                        // As in the main send below, a giftExtra room id of 0 falls back to
                        // roomId; this callback sends with batchSend false and a last argument of
                        // 1.
                        sendGiftPacket(lastGiftId, GiftSelection.getInstance().giftExtra.getRoomId() == 0 ? roomId : GiftSelection.getInstance().giftExtra.getRoomId(),
                                (int) ((StockGift) GiftSelection.getInstance().savedGift).getGiftCount(), GiftSelection.getInstance().savedGift instanceof StockGift, false, GiftSelection.getInstance().giftExtra.artistId,
                                GiftSelection.getInstance().savedGift.getCategoryType() == 2 ? 1 : 0,
                                1);
                    })) {
                return;
            }
        } else {
            if (GiftSelection.getInstance().savedGift.checkMoneyEnough(hostContext, lastGiftCount * tick, integer -> {
                sendGiftPacket(lastGiftId, GiftSelection.getInstance().giftExtra.getRoomId() == 0 ? roomId : GiftSelection.getInstance().giftExtra.getRoomId(),
                        integer, GiftSelection.getInstance().savedGift instanceof StockGift, false, GiftSelection.getInstance().giftExtra.artistId,
                        GiftSelection.getInstance().savedGift.getCategoryType() == 2 ? 1 : 0,
                        1);
            })) {
                return;
            }
        }


        // Same negative-product guard as in sendGift, applied to a single tick's count.
        if (GiftSelection.getInstance().savedGift.getPrice() * lastGiftCount < 0) {
            CommonUtil.showToast(R.string.kk_not_enough_money);
            return;
        }
        // Unlike the check callbacks, the direct combo send sets batchSend to true.
        sendGiftPacket(lastGiftId, GiftSelection.getInstance().giftExtra.getRoomId() == 0 ? roomId : GiftSelection.getInstance().giftExtra.getRoomId(),
                lastGiftCount, GiftSelection.getInstance().savedGift instanceof StockGift, true, GiftSelection.getInstance().giftExtra.artistId,
                GiftSelection.getInstance().savedGift.getCategoryType() == 2 ? 1 : 0,
                tick);
        comboCount += lastGiftCount;
        Logger.info(logTag, "mTotalCount->" + comboCount);

        comboButton.resetProgress();
    }

    /**
     * Subclasses override this to stop combo sends; in this class it never blocks.
     */
    protected boolean isGiftBlocked() {
        return false;
    }

    @Override
    public void onExit() {
        if (comboTimer != null) {
            comboTimer.stop();
        }

        // Resets the shared selection and empties the static sentGifts, which every panel instance
        // shares.
        GiftSelection.getInstance().reset();

        sentGifts.clear();

        roomGiftSource = null;

        pendingStart = false;
    }

    /**
     * Returns early when the count views were never looked up, which happens when group gifts are
     * off. Otherwise each view goes back to zero translation and is hidden.
     */
    private void resetComboViews() {
        if (comboCountView1 == null) {
            return;
        }
        comboCountView1.setTranslationX(0);
        comboCountView1.setTranslationY(0);
        comboCountView1.setVisibility(View.INVISIBLE);

        comboCountView2.setTranslationX(0);
        comboCountView2.setTranslationY(0);
        comboCountView2.setVisibility(View.INVISIBLE);

        comboCountView3.setTranslationX(0);
        comboCountView3.setTranslationY(0);
        comboCountView3.setVisibility(View.INVISIBLE);

        comboCountView4.setTranslationX(0);
        comboCountView4.setTranslationY(0);
        comboCountView4.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when group gifts are enabled. The views, the touch listener and the animators are
     * made on the first call and reused; every call shows the four views and starts the animators.
     */
    private void showComboAnimation(View view) {
        if(CommonSetting.getInstance().isRoomGiftGroupGift()) {
            if (comboCountView1 == null) {
                comboCountView1 = view.findViewById(R.id.combo_count_1);
                comboCountView2 = view.findViewById(R.id.combo_count_2);
                comboCountView3 = view.findViewById(R.id.combo_count_3);
                comboCountView4 = view.findViewById(R.id.combo_count_4);

                // Scales the touched view to 95% on down and back on up, and only the up event
                // sends a tick. Returning true makes the view consume the whole gesture.
                View.OnTouchListener tagListener  = (v, event) ->{
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setScaleX(0.95f);
                        v.setScaleY(0.95f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        tagClickCallback.accept(v);
                    }
                    return true;
                };
                comboCountView1.setOnTouchListener(tagListener);
                comboCountView2.setOnTouchListener(tagListener);
                comboCountView3.setOnTouchListener(tagListener);
                comboCountView4.setOnTouchListener(tagListener);

                // Every animator pivots at 40 dp on both axes and runs for 150 ms. The start
                // delays step by 60 ms from 600, so the four start at 600, 660, 720 and 780 ms.
                comboAnimator1 = AnimHelper.animate(comboCountView1, 0, -1.74f, new AnimConfig() {
                    @Override
                    public int getPivotX() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public int getPivotY() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public float computeValue(float input) {
                        return 0.58f * input;
                    }

                    @Override
                    public void onUpdate(Float aFloat) {
                    }
                });

                comboAnimator1.setStartDelay(600);
                comboAnimator1.setDuration(150);

                comboAnimator2 = AnimHelper.animate(comboCountView2, 0, -1.92f, new AnimConfig() {
                    @Override
                    public int getPivotX() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public int getPivotY() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public float computeValue(float input) {
                        return -0.27f * input;
                    }

                    @Override
                    public void onUpdate(Float aFloat) {
                    }
                });

                comboAnimator2.setStartDelay(600 + 60);
                comboAnimator2.setDuration(150);

                comboAnimator3 = AnimHelper.animate(comboCountView3, 0, -1f, new AnimConfig() {
                    @Override
                    public int getPivotX() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public int getPivotY() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public float computeValue(float input) {
                        return -input / 0.58f;
                    }

                    @Override
                    public void onUpdate(Float aFloat) {
                    }
                });

                comboAnimator3.setStartDelay(600 + 60 + 60);
                comboAnimator3.setDuration(150);

                comboAnimator4 = AnimHelper.animate(comboCountView4, 0f, 0.52f, new AnimConfig() {

                    @Override
                    public int getPivotX() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public int getPivotY() {
                        return CommonUtil.dpToPx(40);
                    }

                    @Override
                    public float computeValue(float input) {
                        return input / 0.275f;
                    }

                    @Override
                    public void onUpdate(Float value) {
                    }
                });
                comboAnimator4.setStartDelay(600 + 60 + 60 + 60);
                comboAnimator4.setDuration(150);
            }

            comboCountView1.setVisibility(View.VISIBLE);
            comboCountView2.setVisibility(View.VISIBLE);
            comboCountView3.setVisibility(View.VISIBLE);
            comboCountView4.setVisibility(View.VISIBLE);

            comboAnimator1.start();
            comboAnimator2.start();
            comboAnimator3.start();
            comboAnimator4.start();
        }
    }

    /**
     * Set by pausePopLayout and cleared on resume, destroy and exit; it decides whether
     * tryStartCombo acts at once or queues its work.
     */
    private boolean pendingStart = false;
    /**
     * Holds at most one queued action. A second tryStartCombo before pausePopLayout replaces the
     * first, and the action clears the field when it executes.
     */
    PendingAction pendingTask = null;
    /**
     * The tapped count view's tag is parsed with Integer.parseInt and passed to sendComboGift as
     * the tick.
     */
    ValueConsumer<View> tagClickCallback = view -> {
        sendComboGift(Integer.parseInt(view.getTag().toString()));
    };

    /**
     * Both branches do the same work: if a light gift exists, show the popup's arrow and send
     * message 1 with true, which makes the panel visible. When pendingStart is false, the work
     * waits in pendingTask until pausePopLayout runs it.
     */
    public void tryStartCombo() {
        if (pendingStart) {
            if (GiftManager.getInstance().hasLightGift()) {
                if (popManager != null && popManager.isShowing()
                        && popManager.getContent() instanceof BaseGiftPop) {
                    ((BaseGiftPop) popManager.getContent()).postArrowVisible(true);
                }

                Message msg = handler.obtainMessage(1);
                msg.obj = true;
                handler.sendMessage(msg);
            }
        } else {
            pendingTask = new PendingAction() {
                @Override
                public void execute() {
                    if (GiftManager.getInstance().hasLightGift()) {
                        if (popManager != null && popManager.isShowing()
                                && popManager.getContent() instanceof BaseGiftPop) {
                            ((BaseGiftPop) popManager.getContent()).postArrowVisible(true);
                        }

                        Message msg = handler.obtainMessage(1);
                        msg.obj = true;
                        handler.sendMessage(msg);
                    }

                    pendingTask = null;
                }
            };
        }
    }

    @Override
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
    }

    /**
     * Clears the visible flag on every entry; setCurrentGift calls it so that only the member it
     * adds is marked visible.
     */
    protected void clearGiftFlags() {
        synchronized (BaseGiftPanel.class) {
            if (GiftSelection.getInstance().extras != null) {
                for (int i = 0; i < GiftSelection.getInstance().extras.size(); i++) {
                    GiftSelection.getInstance().extras.get(i).visible = false;
                }
            }
        }
    }

    /**
     * Indexes past the end are clamped to the last color: with 5 colors, index 7 uses index 4. The
     * bar exists only after showComboButton has inflated the layout, so earlier calls change
     * nothing.
     */
    public void updateComboProgress(int colorIndex, int propgress) {
        if (colorIndex >= ComboNumberLayout.colors.length) {
            colorIndex = ComboNumberLayout.colors.length - 1;
        }
        if (comboProgressBar != null) {
            comboProgressBar.setCricleProgressColor(ComboNumberLayout.colors[colorIndex]);
            comboProgressBar.setProgress(propgress);
        }
    }

    /**
     * Makes the received member the current selection, then queues a refresh with message 3.
     */
    public void onGiftReceived(long roomId, String giftName, String giftIcon) {
        setCurrentGift(new RoomMember(roomId, giftName, giftIcon));

        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Sets lastGift visible and hidden, derives giftExtra from it with copy4, and moves lastGift
     * to the end of both extras and the static sentGifts, dropping an equal earlier entry from
     * each.
     */
    private void setCurrentGift(RoomMember lastGift) {
        clearGiftFlags();
        lastGift.visible = true;
        lastGift.hidden = true;
        GiftSelection.getInstance().giftExtra = lastGift.copy4();
        synchronized (BaseGiftPanel.class) {
            if (GiftSelection.getInstance().extras.contains(lastGift)) {
                GiftSelection.getInstance().extras.remove(lastGift);
            }
            GiftSelection.getInstance().extras.add(lastGift);
        }

        if (sentGifts.contains(lastGift)) {
            sentGifts.remove(lastGift);
        }

        sentGifts.add(lastGift);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        super.onVisibilityChanged(visibility);
        // chatPanel is told only after setupPanel has run.
        if (initialized && chatPanel != null) {
            chatPanel.onVisibilityChanged(visibility);
        }
    }

    @Override
    public int getState() {
        return super.getState();
    }

    /**
     * Resets the open popup's tabs, then queues message 4, which applies pendingGiftCode.
     */
    public void onPanelHidden() {
        if (popManager != null && popManager.isShowing() && popManager.getContent() instanceof BaseGiftPop) {
            ((BaseGiftPop) popManager.getContent()).initTabs();
        }

        handler.sendEmptyMessage(4);
    }

    public void hidePopLayout() {
        if (popManager != null && popManager.isShowing() && popManager.getContent() instanceof BaseGiftPop) {
            ((BaseGiftPop) popManager.getContent()).showLoading();
        }
    }

    /**
     * pendingStart is set before pendingTask runs, so every later tryStartCombo acts at once. With
     * addRunwayDelay and an open gift popup, message 5 is queued to dismiss it after the tab
     * refresh.
     */
    public void pausePopLayout(boolean addRunwayDelay) {
        pendingStart = true;
        if (popManager != null && popManager.isShowing() && popManager.getContent() instanceof BaseGiftPop) {
            ((BaseGiftPop) popManager.getContent()).refreshTab();
            if (addRunwayDelay) {
                handler.sendEmptyMessage(5);
            }
        }

        if (pendingTask != null) {
            pendingTask.run();
        }
    }

    public void dismissPopLayout() {
        if (popManager != null && popManager.isShowing() && popManager.getContent() instanceof BaseGiftPop) {
            ((BaseGiftPop) popManager.getContent()).refreshTab();
        }
    }

    /**
     * Creates the timer and its listener only once; the listener refreshes the popup content
     * whenever the timer reports.
     */
    private void initComboTimer() {
        if (comboTimer == null) {
            comboTimer = new StockGiftManager(socketSender);
        }
        if (comboTimerListener == null) {
            comboTimerListener = new StockGiftManager.StockRefreshListener() {
                @Override
                public void onRefresh() {
                    if (popManager != null && popManager.isShowing()
                            && popManager.getContent() instanceof BaseGiftPop) {
                        ((BaseGiftPop) popManager.getContent()).notifyRefresh();
                    }
                }
            };
        }
        comboTimer.setListener(comboTimerListener);
    }

    public void stopComboTimer() {
        if (comboTimer != null) {
            comboTimer.start();
        }

        // The popup's tabs are refreshed whether or not a timer exists.
        if (popManager != null && popManager.isShowing() && popManager.getContent() instanceof BaseGiftPop) {
            ((BaseGiftPop) popManager.getContent()).refreshTab();
        }
    }

    /**
     * The popup refresh runs even when the parser is null, but the toast, sent through message 6
     * as a String, needs a parser to supply the gift name.
     */
    public void onGiftNotEnough(StockGiftCountParser parser) {
        if (popManager != null && popManager.isShowing() && popManager.getContent() instanceof BaseGiftPop) {
            ((BaseGiftPop) popManager.getContent()).refreshTab();
        }
        if (parser != null) {
            Message msg = handler.obtainMessage(6);
            msg.obj = hostContext.getString(R.string.kk_room_gift_not_enough, parser.getGiftName());
            handler.sendMessage(msg);
        }
    }

    /**
     * Message 7 passes the callback check, but its inner switch has only a default case, so arg1
     * selects no action.
     */
    public void postPanelMessage(int arg1) {
        Message msg = handler.obtainMessage(7);
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * Before setupPanel nothing happens; after it, combos stop and a panel that is on screen
     * closes with flag -1.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (initialized) {
            if (chatPanel != null) {
                chatPanel.stopCombos();
            }
            if (giftPanelLayout != null && giftPanelLayout.isShown()) {
                closeGiftPanel(-1);
            }
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);

        // Going full screen without a light gift sends message 1 with false, which hides the
        // panel.
        if (fullScreen && !GiftManager.getInstance().hasLightGift()) {
            Message msg = handler.obtainMessage(1);
            msg.obj = false;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onStateChanged(int newState) {
    }

    /**
     * Receives the game money value loaded in loadAnchorInfo.
     */
    public abstract void onAnchorChanged(long anchorId);

    /**
     * Called with 0 from messages 3 and 4, and with the closing flag from closeGiftPanel.
     */
    protected abstract void onPanelRefresh(int flag);

    /**
     * Holds the panel weakly, so queued messages do not keep it alive; messages that arrive after
     * it has been collected are dropped.
     */
    public static class PanelHandler extends Handler {
        private WeakReference<BaseGiftPanel> panelRef;

        public PanelHandler(BaseGiftPanel panel) {
            panelRef = new WeakReference<BaseGiftPanel>(panel);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs first, so posted Runnables execute there; they carry what
            // 0 and then fall through to the default case.
            super.dispatchMessage(msg);

            final BaseGiftPanel panel = panelRef.get();
            if (panel == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // msg.obj must be a Boolean; tryStartCombo sends true and setFullScreen sends
                    // false.
                    boolean needShowStockGift = (Boolean) msg.obj;

                    if (panel.panelCallback != null) {
                        panel.panelCallback.setPanelVisible(needShowStockGift);
                    }
                    break;
                case 2:
                    // The fade-out plays first, and the view is hidden at its end. Clicks are
                    // off while it runs, and onContinueViewHidden follows at its end.
                    panel.fadeOutAnim.setDuration(400);
                    if (panel.continueGiftView != null) {
                        panel.continueGiftView.clearAnimation();
                        panel.continueGiftView.startAnimation(panel.fadeOutAnim);
                        panel.fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                                if (panel.continueGiftView != null) {
                                    panel.continueGiftView.setClickable(false);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (panel.continueGiftView != null) {
                                    panel.continueGiftView.setClickable(true);
                                    // A fade-in started after this fade-out replaces the view's
                                    // animation, and then the view is left visible.
                                    if (panel.continueGiftView.getAnimation() != panel.fadeInAnim) {
                                        panel.continueGiftView.setVisibility(View.GONE);
                                    }
                                }

                                if (panel.panelCallback != null) {
                                    panel.panelCallback.onContinueViewHidden();
                                }
                            }
                        });
                    }
                    // Drops any further queued fade-outs, so several queued ones play only once.
                    panel.handler.removeMessages(2);
                    break;
                case 3:
                    panel.onPanelRefresh(0);
                    break;
                case 4:
                    // Acts only when no login is needed and a code is pending.
                    if (!panel.isLoginNeeded() && panel.pendingGiftCode >= 0) {
                        GiftSelection.getInstance().batchNumber = panel.pendingGiftCode;
                        panel.onPanelRefresh(0);
                        panel.pendingGiftCode = -1;
                    }
                    break;
                case 5:
                    if (panel.popManager != null && panel.popManager.isShowing()
                            && panel.popManager.getContent() instanceof BaseGiftPop) {
                        // The dismiss listener is replaced with an empty one just before
                        // dismissing.
                        panel.popManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                        panel.popManager.dismiss();
                    }
                    break;
                case 6:
                    // obj holds the text, or arg1 a string resource id. The not-logged-in id shows
                    // no toast when a callback exists.
                    if (msg.obj instanceof String) {
                        CommonUtil.showToast(panel.hostContext, (String) msg.obj);
                    } else if (msg.arg1 > 0) {
                        if (msg.arg1 == R.string.kk_not_login_room_yet && panel.panelCallback != null) {
                            panel.panelCallback.isBusy();
                            break;
                        }
                        CommonUtil.showToast(msg.arg1);
                    }
                    break;
                case 7:
                    // The message is dropped when a callback exists but reports it cannot handle
                    // it.
                    if (panel.panelCallback != null && !panel.panelCallback.canHandle()) {
                        break;
                    }

                    switch (msg.arg1) {
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }

        }

    }
}
