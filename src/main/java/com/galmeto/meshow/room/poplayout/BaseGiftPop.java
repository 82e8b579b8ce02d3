/*
 * Abstract base for the room's gift-picking popup: it keeps the listeners and send target set by
 * the host, decides what a press on the send button does, and moves between category tabs, while
 * subclasses build the tabs and gift lists. The current gift, the receiver (giftExtra), the count
 * and the selected tab index (batchNumber) live in the GiftSelection singleton, which every method
 * here reads and writes. Public methods such as initTabs, showLoading and postArrowVisible only
 * queue a message on PopHandler. PopHandler holds the pop weakly, offers each message to the
 * subclass's interceptMessage first, and runs the base handling only when that returns false.
 * recycle clears the send and tab listeners, pending messages and the shared selection.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.dialog.AnimatedFlagDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseGiftPop implements TitleBar {

    public interface PopCallback {
        void onChanged();

        void requestCustomNum();

        long getBalance();
    }

    public interface SendChecker {
        boolean canSend();
    }

    /**
     * Tab title colours: the accent colour marks the selected tab and white marks the others;
     * switchTab swaps them when the selection moves.
     */
    protected static final int accentColor = Color.parseColor("#fe2275");
    protected static final int whiteColor = Color.parseColor("#ffffff");

    protected Context context;
    protected RoomPopup popupHelper;
    protected View rootView;

    /**
     * Tab width in pixels (57 dp) and the left offset that centres such a tab on the screen's
     * shorter side. With density 3 and a 1080 px side, tabWidth is 171 and the offset is (1080 -
     * 171) / 2 = 454.
     */
    private static final int tabWidth = (int) (57 * AppEnvironment.screenDensity);
    private static final int scrollCenterOffset = (AppEnvironment.screenMinSide - tabWidth) / 2;
    private final String logTag = "RoomGiftPop";
    /**
     * Status bar height multiplied by screen density in the constructor; getRightIconRes subtracts
     * it only when CommonUtil.hasSmartBar() is true.
     */
    private int navBarHeight;
    /**
     * Filled by MSG_DEFAULT_RECEIVER_LOCATION with the receiver label's screen x and y, so it must
     * be a non-null array of at least two ints before that message runs.
     */
    protected int[] screenLocation;
    protected TextView receiverNameText;
    /**
     * Only one stock dialog exists at a time: showStockInsufficientDialog checks this field, and
     * the dialog's dismiss listener resets it to null.
     */
    private Dialog stockDialog = null;

    public void setTagIndexMap(HashMap<String, Integer> tagIndexMap) {
        this.tagIndexMap = tagIndexMap;
    }

    /**
     * The context is cast to Activity to read the status bar height, so it must be an Activity;
     * the popup is anchored to the given view.
     */
    public BaseGiftPop(Context context, View anchor) {
        this.context = context;

        if (popupHelper == null) {
            popupHelper = new RoomPopup(anchor);
        }

        navBarHeight = (int) (CommonUtil.getStatusBarHeight((Activity) context) * AppEnvironment.screenDensity);
    }

    public void onShow() {
    }

    /**
     * Toggles arrowView between VISIBLE and GONE, and does nothing until a subclass assigns
     * arrowView; it is reached from the handler through postArrowVisible.
     */
    protected void setArrowVisible(BaseGiftPop pop, boolean visible) {
        if (arrowView != null) {
            if (visible)
                arrowView.setVisibility(View.VISIBLE);
            else
                arrowView.setVisibility(View.GONE);
        }
    }

    View headerView;

    HorizontalScrollView tabBarView;

    /**
     * 构建列表
     */
    protected abstract void loadGifts(GiftCategory category, boolean force, long userId, int sendMode, boolean preload, boolean scroll);

    /**
     * Called first for every handler message; returning true stops the base class's switch from
     * handling it.
     */
    protected abstract boolean interceptMessage(Message msg);

    protected abstract void onTabSelected(GiftCategory category);

    /**
     * Called from MSG_DRAW_TABS after the row inside the scroller has been emptied, so the
     * subclass adds every tab afresh.
     */
    protected abstract void onBuildTabs(FrameLayout parent, LinearLayout tabBarView);

    /**
     * Hook run when MSG_DATA_READY reaches the handler; it is empty by default.
     */
    protected void onDataReady() {
    }

    /**
     * Told through onChanged when the stock dialog sends a gift or is dismissed.
     */
    protected PopCallback callback;

    /**
     * 库存不足提示弹窗
     */
    private void showStockInsufficientDialog(final StockGift lastStockGift) {
        // Nothing is shown when the gift is null or a stock dialog is still on screen, so repeated
        // requests while one is open collapse into a single dialog.
        if (lastStockGift != null && (stockDialog == null || !stockDialog.isShowing())) {

            //先获取String，提取其中的占位符，然后再将给各占位符赋值
            String strOri = context.getString(R.string.kk_gift_stock_insufficient_prefix, lastStockGift.getName())
                    + context.getString(R.string.kk_gift_stock_insufficient_middle, String.valueOf(lastStockGift.getGiftCount()))
                    + context.getString(R.string.kk_gift_stock_insufficient_suffix, lastStockGift.getUnit());


            // The three formatted pieces (gift name, count, unit) are joined first and then parsed
            // as HTML, so markup in the string resources is rendered in the message.
            Spanned message = Html.fromHtml(strOri);
            // The positive button needs a receiver with a positive user id and a current gift;
            // until both exist it only shows a toast and the dialog stays open.
            stockDialog = new CommonDialog.Builder(context).setMessage(message).setPositiveButtonRes(R.string.kk_gift_stock_send, dialog -> {
                if (GiftSelection.getInstance().giftExtra == null) {
                    CommonUtil.showToast(R.string.kk_send_to_who);
                } else if (GiftSelection.getInstance().giftExtra.getUserId() <= 0) {
                    CommonUtil.showToast(R.string.kk_send_to_who);
                } else {
                    Gift gift = GiftSelection.getInstance().currentGift;
                    if (gift == null) {
                        CommonUtil.showToast(R.string.kk_select_a_gift);
                    } else {
                        // Only a StockGift is sent, and it is sent with the count carried by
                        // lastStockGift, cast to int, instead of the selection's count; a
                        // non-stock current gift just closes the dialog.
                        if (gift instanceof StockGift) {
                            if (callback != null) {
                                callback.onChanged();
                            }
                            if (sendListener != null && GiftSelection.getInstance().giftExtra != null) {
                                sendListener.onGiftSend(gift, GiftSelection.getInstance().giftExtra, (int) lastStockGift.getGiftCount());
                            }
                        }
                        stockDialog.dismiss();
                    }

                }
            }).build();

            // Clearing the field on dismiss lets the next request open a new dialog, and onChanged
            // lets the host refresh after any close, whether by the button or otherwise.
            stockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stockDialog = null;
                    if (callback != null) {
                        callback.onChanged();
                    }
                }
            });
            stockDialog.show();

        }
    }
    /***********************************
     *              外部方法
     ************************************/

    public interface UserSelectListener {
        void onUserSelected(RoomMember guard);
    }

    public interface GiftSendListener {
        void onGiftSend(Gift gift, RoomMember pair, int count);
    }

    public interface GiftSelectListener {
        void onGiftSelected(Gift gift);

        void onStockGiftSelected(StockGift stockGift);
    }

    /**
     * Send target passed to every loadGifts call; the values -1 and mode 1 hold until
     * setSendTarget is called.
     */
    protected long selectedUserId = -1;

    protected int sendMode = 1;

    public void setSendTarget(long userId, int targetType) {
        selectedUserId = userId;
        sendMode = targetType;
    }

    /**
     * Room whose head and foot badges showSelectedGift checks; null skips badge-based selection.
     */
    private RoomInfo giftPair;

    public void setGiftPair(RoomInfo pair) {
        this.giftPair = pair;
    }

    public void dismissPopup() {
        if (popupHelper != null && popupHelper.isShowing()) {
            popupHelper.dismissPopup();
        }
    }

    protected HashMap<String, Integer> tagIndexMap;

    /**
     * Read by the send button: when it is set and canSend returns true, a press on any tab other
     * than category id 256 does nothing.
     */
    private SendChecker sendChecker;

    public void setSendChecker(SendChecker checker) {
        sendChecker = checker;
    }

    public void setCallback(PopCallback callback) {
        this.callback = callback;
    }

    protected UserSelectListener userSelectListener;

    public void setUserSelectListener(UserSelectListener listener) {
        userSelectListener = listener;
    }

    private GiftSendListener sendListener;

    public void setSendListener(GiftSendListener listener) {
        sendListener = listener;
    }

    protected OnClickListener tabClickListener;

    public void setTabClickListener(OnClickListener listener) {
        tabClickListener = listener;
    }

    protected OnClickListener extraClickListener;

    private OnClickListener giftClickListener;

    public void setGiftClickListener(OnClickListener listener) {
        this.giftClickListener = listener;
    }

    /**
     * Carries the stock gift list request, so it must be set before loadStockCategory needs to
     * request a list.
     */
    private RoomCallback msgSender;

    public void setMsgSender(RoomCallback sender) {
        this.msgSender = sender;
    }

    /**
     * Forwards the click to the gift click listener and then clears the shared selection; with no
     * listener set, neither happens.
     */
    protected OnClickListener sendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (giftClickListener != null) {
                giftClickListener.onClick(v);
                GiftSelection.getInstance().clearSelection();
            }
        }
    };

    OnClickListener sendButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reported on every press before any check; the direct-send branch reports a second
            // time with param 2.
            RemarkReporter.insertNormalRemarkPairs("309", "30909", new String[]{"param", "1"});
            CommonSetting.getInstance().setCurrentPage("309");
            // In direct-send mode the current selection goes straight to the send listener,
            // skipping isSendBlocked and the receiver, gift and balance checks.
            if (AppSettings.getInstance().isDirectSend()) {
                if (sendListener != null) {
                    sendListener.onGiftSend(GiftSelection.getInstance().currentGift, GiftSelection.getInstance().giftExtra,
                            GiftSelection.getInstance().getCount());
                }
                RemarkReporter.insertNormalRemarkPairs("309", "30909", new String[]{"param", "2"});
            } else if (!isSendBlocked()) {
                // A receiver needs a positive user id or a positive artistId; with no receiver, or
                // with neither id positive, only a toast is shown.
                if (GiftSelection.getInstance().giftExtra == null) {
                    CommonUtil.showToast(R.string.kk_send_to_who);
                } else if (GiftSelection.getInstance().giftExtra.getUserId() <= 0
                        && GiftSelection.getInstance().giftExtra.artistId <= 0) {
                    CommonUtil.showToast(R.string.kk_send_to_who);
                } else {
                    Gift gift = GiftSelection.getInstance().currentGift;
                    // batchNumber is the selected tab index, so this is the category currently on
                    // screen.
                    GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
                    // Because && binds tighter than ||, sending goes on when the category id is
                    // 256, when no checker is set, or when the checker's canSend returns false;
                    // otherwise the press has no effect.
                    if (category != null && category.getId() == 256 || sendChecker == null || !sendChecker.canSend()) {
                        // A stock gift is tested with checkEnough and any other gift with
                        // checkMoneyEnough, both at the selection's count. The branch body runs
                        // when the chosen check returns false. The lambdas handed to the checks
                        // send on their own: the stock one with the gift's whole count, the money
                        // one with the count the check supplies.
                        if (gift == null) {
                            CommonUtil.showToast(R.string.kk_select_a_gift);
                        } else if (gift instanceof StockGift
                                ? !((StockGift) gift).checkEnough(context, GiftSelection.getInstance().getCount(), () -> {
                            if (sendListener != null) {
                                sendListener.onGiftSend(gift, GiftSelection.getInstance().giftExtra,
                                        (int) ((StockGift) gift).getGiftCount());
                                GiftSelection.getInstance().saveState();
                            }
                        }) : !gift.checkMoneyEnough(context, GiftSelection.getInstance().getCount(), sendCount -> {
                            if (sendListener != null) {
                                sendListener.onGiftSend(gift, GiftSelection.getInstance().giftExtra, sendCount);
                                GiftSelection.getInstance().saveState();
                            }
                        })) {
                            // Saves the selection state before handing the gift, receiver and
                            // count to the send listener; a missing receiver or listener skips
                            // both steps.
                            if (sendListener != null && GiftSelection.getInstance().giftExtra != null) {
                                GiftSelection.getInstance().saveState();
                                sendListener.onGiftSend(gift, GiftSelection.getInstance().giftExtra,
                                        GiftSelection.getInstance().getCount());
                            }
                            // Param 4 is reported while AnimatedFlagDialog is showing, and 3
                            // otherwise.
                            RemarkReporter.insertNormalRemarkPairs("309", "30909", new String[]{"param", AnimatedFlagDialog.showing ? "4" : "3"});
                        }
                    }
                }
            }
        }
    };

    protected GiftSelectListener giftSelectListener;

    public void setGiftSelectListener(GiftSelectListener listener) {
        giftSelectListener = listener;
    }

    protected GiftScroller.OnCleanRedIconListener scrollListener;

    public void setScrollListener(GiftScroller.OnCleanRedIconListener listener) {
        scrollListener = listener;
    }

    public void showLoading() {
        Message msg = handler.obtainMessage(MSG_SHOW_LOADING);
        handler.sendMessage(msg);
    }

    public void initTabs() {
        Message msg = handler.obtainMessage(MSG_DRAW_TABS);
        handler.sendMessage(msg);
    }

    public void refreshTab() {
        Message msg = handler.obtainMessage(MSG_REFRESH_OFFICIALGIFT);
        handler.sendMessage(msg);
    }

    public void notifyRefresh() {
        Message msg = handler.obtainMessage(MSG_NOTIFY_ADAPTER);
        handler.sendMessage(msg);
    }

    public void postArrowVisible(boolean visible) {
        Message msg = handler.obtainMessage(MSG_ARROW_VISIBLE);
        msg.obj = visible;
        handler.sendMessage(msg);
    }

    /**
     * 选中徽章关联的礼物
     */
    protected void showSelectedGift(boolean isRestore) {
        // The head badge wins over the foot badge, and a badge counts only when its owner is the
        // current receiver and its giftId is positive. giftExtra is dereferenced here, so a
        // receiver must be set whenever giftPair carries a badge.
        if (giftPair != null) {
            Badge headBadge = giftPair.headBadge;
            Badge footBadge = giftPair.footBadge;

            if (headBadge != null && headBadge.getOwnerId() == GiftSelection.getInstance().giftExtra.getUserId()
                    && headBadge.giftId > 0) {
                selectGift(GiftManager.getInstance().getGift(headBadge.giftId), isRestore);
            } else if (footBadge != null && footBadge.getOwnerId() == GiftSelection.getInstance().giftExtra.getUserId()
                    && footBadge.giftId > 0) {
                selectGift(GiftManager.getInstance().getGift(footBadge.giftId), isRestore);
            }
        }
    }

    /**
     * Records the gift, its tab index and its position in GiftSelection; the position is the list
     * index divided by 8, so index 19 gives 2. With isRestore it also makes the gift current and
     * force-reloads its tab with scrolling. A null gift changes nothing.
     */
    private void selectGift(Gift gift, boolean isRestore) {
        if (gift != null) {
            int tabIndex = GiftManager.getInstance().findCategoryIndexOfGift(gift.getId());
            int giftPosition = GiftManager.getInstance().indexOfGift(gift.getId()) / 8;
            GiftSelection.getInstance().savedGift = gift;
            GiftSelection.getInstance().savedPosition = giftPosition;
            GiftSelection.getInstance().savedBatchNumber = tabIndex;
            if (isRestore) {
                GiftCategory category = GiftManager.getInstance().getCategoryByIndex(tabIndex);
                GiftSelection.getInstance().onGiftChanged(gift);
                GiftSelection.getInstance().currentGift = gift;
                loadGifts(category, true, selectedUserId, sendMode, false, true);
            }
        }
    }

    /**
     * Hook that lets subclasses stop non-direct sends; the base class never blocks.
     */
    protected boolean isSendBlocked() {
        return false;
    }

    /**
     * Shows the receiver's nickname when the receiver has a positive user id or artistId. A name
     * wider than 10 display units is cut by TextTruncator with limit 4, and an empty nickname
     * leaves the old text in place.
     */
    public void refreshReceiverName() {
        if (receiverNameText != null && GiftSelection.getInstance().giftExtra != null) {
            if (GiftSelection.getInstance().giftExtra != null && (GiftSelection.getInstance().giftExtra.getUserId() > 0 || GiftSelection.getInstance().giftExtra.artistId > 0)) {
                String username = GiftSelection.getInstance().giftExtra.getNickname();
                if (!TextUtils.isEmpty(username)) {
                    if (CommonUtil.getStringDisplayWidth(username) > 10) {
                        username = ChatItem.TextTruncator.truncate(
                                GiftSelection.getInstance().giftExtra.getNickname(), 4);
                    }
                    receiverNameText.setText(username);
                }
            }

            // A SendToPopLayout popup is closed once the receiver label has been refreshed.
            if (popupHelper != null && popupHelper.isShowing() && (popupHelper.getHost() instanceof SendToPopLayout)) {
                popupHelper.dismissPopup();
            }

            if (handler == null) {
            }
        }
    }

    /**
     * Builds the stock list request and sends it as text through msgSender.
     */
    private void requestStockGifts() {
        String msg = SocketMessageBuilder.buildStockGiftListRequest();
        msgSender.onText(msg);
    }

    /**
     * Acts only on the category with id 256. An empty list shows the progress bar and requests the
     * list; a filled list is requested again only when force is true.
     */
    protected void loadStockCategory(GiftCategory category, boolean force) {
        if (category != null && category.getId() == 256) {
            if (category.getGifts().size() <= 0) {
                rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
                requestStockGifts();
            } else if (force) {
                requestStockGifts();
            }
        }
    }

    /**
     * Maps a category type to its report page id, testing the types in this order; no match
     * returns null, and then switchTab reports nothing.
     */
    protected String getTabReportId(int type) {
        return type == GiftManager.getInstance().typeNoble ? "30904"
                : type == 256 ? "30905"
                : type == GiftManager.getInstance().typeLuxury ? "30902"
                : type == GiftManager.getInstance().typeFree ? "30901"
                : type == GiftManager.getInstance().typeStock ? "30903"
                : type == GiftManager.getInstance().typeAll ? "30918" : null;
    }

    /**
     * True only for a non-null category whose order is 2.
     */
    protected boolean isSpecialCategory(GiftCategory category) {
        return category != null && category.getOrder() == 2;
    }

    /**
     * The old tab is read from batchNumber before that field is overwritten at the end, so the
     * previous tab can be reset to white. A category with id 256 is coloured through
     * defaultTabText; any other is coloured through the title_tv inside the RelativeLayout at that
     * tab index. If either category is missing, nothing happens.
     */
    protected void switchTab(int index, LinearLayout tabLayout) {
        if (tabLayout != null) {
            GiftCategory oldCategory = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
            GiftCategory newCategory = GiftManager.getInstance().getCategoryByIndex(index);
            if (newCategory != null && oldCategory != null) {
                if (getTabReportId(newCategory.getId()) != null) {
                    RemarkReporter.insertNormalPage(context, "309", getTabReportId(newCategory.getId()));
                }
                if (oldCategory.getId() == 256) {
                    defaultTabText.setTextColor(whiteColor);
                } else {
                    RelativeLayout tab = (RelativeLayout) tabLayout.getChildAt(GiftSelection.getInstance().batchNumber);
                    ((TextView) tab.findViewById(R.id.title_tv)).setTextColor(whiteColor);
                    ImageView line = (ImageView) tab.findViewById(R.id.title_line);
                }
                if (newCategory.getId() == 256) {
                    defaultTabText.setTextColor(accentColor);
                } else {
                    RelativeLayout tab = (RelativeLayout) tabLayout.getChildAt(index);
                    ((TextView) tab.findViewById(R.id.title_tv)).setTextColor(accentColor);
                    ImageView line = (ImageView) tab.findViewById(R.id.title_line);
                }
                // Hides any progress bar left from the previous tab; loadStockCategory shows it
                // again if category 256 has no gifts yet.
                rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                loadStockCategory(newCategory, false);
                if (newCategory != null) {
                    // Loads the tab as an unforced preload with scrolling, for the current send
                    // target.
                    loadGifts(newCategory, false, selectedUserId, sendMode, true, true);
                }
                // Stored after loading, so later handler messages and sends see the new tab.
                GiftSelection.getInstance().batchNumber = index;
                onTabSelected(newCategory);
            }
        }
    }


    /**
     * 显示加载
     */
    private static final int MSG_SHOW_LOADING = 7;

    /**
     * 初始化tabs和数据
     */
    private static final int MSG_DRAW_TABS = 1;
    /**
     * 刷新列表
     */
    private static final int MSG_REFRESH_OFFICIALGIFT = 2;

    /**
     * 刷新tabView
     */
    private static final int MSG_REFRESH_TAB = 3;

    /**
     * 处理普通礼物库存不足请求的Key
     */
    private static final int MSG_GIFT_STOCK_INSUFFICIENT_REQUEST = 4;

    /**
     * 关闭提示弹窗
     */
    private static final int MSG_GIFT_CANCEL_STOCK_REQUEST = 5;
    /**
     * 默认发送主播位置
     */
    private static final int MSG_DEFAULT_RECEIVER_LOCATION = 6;
    /**
     * 刷新adapter
     */
    private static final int MSG_NOTIFY_ADAPTER = 8;

    /**
     * 箭头展示、隐藏
     */
    private static final int MSG_ARROW_VISIBLE = 9;


    /**
     * Protected so subclasses can post it; the handler then calls onDataReady.
     */
    protected static final int MSG_DATA_READY = 16;

    /**
     * 弱引用持有弹窗，防止内存泄漏
     */
    protected static class PopHandler extends Handler {
        /**
         * The weak reference lets the pop be collected while messages are still queued; a message
         * that finds the reference cleared is dropped.
         */
        private WeakReference<BaseGiftPop> popRef;

        /**
         * super() binds the handler to the looper of the thread that constructs it, so messages
         * are handled on that thread.
         */
        public PopHandler(BaseGiftPop pop) {
            super();
            popRef = new WeakReference<BaseGiftPop>(pop);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // handle by subclass
            final BaseGiftPop pop = popRef.get();
            if (pop == null)
                return;
            // Subclasses see each message first; true means they have handled it.
            boolean ignore = pop.interceptMessage(msg);

            if (ignore)
                return;
            // handle by base class
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    pop.rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
                    break;
                // Hides the progress bar, empties the scroller's first child and lets the subclass
                // rebuild the tabs; when that child is not a LinearLayout, no tabs are built.
                case MSG_DRAW_TABS:
                    pop.rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    pop.tabScroller = (HorizontalScrollView) pop.rootView.findViewById(R.id.tab_layout);
                    if (pop.tabScroller.getChildAt(0) instanceof LinearLayout) {
                        LinearLayout tabBarView = (LinearLayout) pop.tabScroller.getChildAt(0);
                        tabBarView.removeAllViews();
                        pop.onBuildTabs(pop.tabScroller, tabBarView);
                    }
                    break;
                // Force-reloads, without preload or scroll, only when the selected tab is category
                // 256.
                case MSG_REFRESH_OFFICIALGIFT:
                    pop.rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
                    if (category != null && category.getId() == 256) {
                        pop.loadGifts(category, true, pop.selectedUserId, pop.sendMode, false, false);
                    }
                    break;
                // Scrolls the tab strip so the selected tab's left edge lands at
                // scrollCenterOffset. With an offset of 454 and the tab at screen x 800, it
                // scrolls by 346; a tab left of the offset gives a negative scroll.
                case MSG_REFRESH_TAB:
                    pop.tabScroller = (HorizontalScrollView) pop.rootView.findViewById(R.id.tab_layout);
                    if (pop.tabScroller.getChildAt(0) instanceof LinearLayout) {
                        LinearLayout tabView = (LinearLayout) pop.tabScroller.getChildAt(0);
                        if (GiftSelection.getInstance().batchNumber < tabView.getChildCount()) {
                            View view = tabView.getChildAt(GiftSelection.getInstance().batchNumber);
                            if (view != null) {
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                int offset = location[0] - scrollCenterOffset;
                                pop.tabScroller.smoothScrollBy(offset, 0);
                            }
                        }
                    }
                    break;
                // msg.obj must hold a StockGift.
                case MSG_GIFT_STOCK_INSUFFICIENT_REQUEST:
                    StockGift lastStockGift = (StockGift) msg.obj;
                    pop.showStockInsufficientDialog(lastStockGift);
                    break;

                // Closes the popup only when a TextPopLayout is its host.
                case MSG_GIFT_CANCEL_STOCK_REQUEST:
                    if (pop.popupHelper != null && pop.popupHelper.isShowing()) {
                        if (pop.popupHelper.getHost() instanceof TextPopLayout) {
                            pop.popupHelper.dismissPopup();
                        }

                    }
                    break;
                case MSG_DEFAULT_RECEIVER_LOCATION:
                    if (pop.receiverNameText != null) {
                        pop.receiverNameText.getLocationOnScreen(pop.screenLocation);
                    }
                    break;
                // The base class does nothing for this message; a subclass can act on it in
                // interceptMessage.
                case MSG_NOTIFY_ADAPTER:
                    break;
                // msg.obj must be a Boolean; a null value throws when it is unboxed.
                case MSG_ARROW_VISIBLE:
                    pop.setArrowVisible(pop, (boolean) msg.obj);
                    break;
                case MSG_DATA_READY:
                    pop.onDataReady();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created by the field initializers, so the handler exists before the constructor body runs.
     */
    protected PopHandler handler = new PopHandler(this);

    /**
     * Drops the send and tab listeners, removes every pending message and callback, clears the
     * shared selection and closes the popup; all other listeners stay set.
     */
    @Override
    public void recycle() {
        sendListener = null;
        tabClickListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        GiftSelection.getInstance().clearSelection();
        if (popupHelper != null && popupHelper.isShowing()) {
            popupHelper.dismissPopup();
        }
    }



    protected ImageView prevIcon;
    protected ImageView arrowView;
    protected TextView defaultTabText;

    protected RelativeLayout rootLayout;

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    /**
     * Returns a pixel size: the longer screen side minus 269 dp, less navBarHeight on smart-bar
     * devices. With density 3 and a 1920 px side, this is 1920 - 807 = 1113 before the bar.
     */
    @Override
    public int getRightIconRes() {
        int barHeight = CommonUtil.hasSmartBar() ? navBarHeight : 0;
        return AppEnvironment.screenMaxSide - (int) (269 * AppEnvironment.screenDensity) - barHeight;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    /**
     * Set from rootView's tab_layout by the tab-drawing and tab-refresh messages.
     */
    private HorizontalScrollView tabScroller;

    /**
     * Stores the default tab index in batchNumber. With two or more categories, the free-type
     * category is chosen when any of its gifts has officialtop 0; otherwise its right neighbour,
     * then its left, then itself. A missing free category, or fewer than two categories, gives 0.
     * Example: four categories with free at index 3 and no officialtop-0 gift give 2.
     */
    protected void selectDefaultTab() {
        ArrayList<GiftCategory> categories = (ArrayList<GiftCategory>) GiftManager.getInstance().getCategories();
        if (categories != null && categories.size() > 1) {
            GiftCategory defaultCategory = GiftManager.getInstance().getCategoryById(GiftManager.getInstance().typeFree);
            if (defaultCategory != null) {
                int index = categories.indexOf(defaultCategory);
                if (index > -1) {
                    ArrayList<Gift> gifts = defaultCategory.getGifts();
                    if (gifts != null) {
                        for (int j = 0; j < gifts.size(); j++) {
                            if (gifts.get(j).getOfficialtop() == 0) {
                                GiftSelection.getInstance().batchNumber = index;
                                return;
                            }
                        }
                    }

                    if (index + 1 < categories.size() && index + 1 >= 0) {
                        GiftSelection.getInstance().batchNumber = index + 1;
                    } else if (index - 1 >= 0 && index - 1 < categories.size()) {
                        GiftSelection.getInstance().batchNumber = index - 1;
                    } else {
                        GiftSelection.getInstance().batchNumber = index;
                    }
                    return;
                }
            }

            GiftSelection.getInstance().batchNumber = 0;
        } else {
            GiftSelection.getInstance().batchNumber = 0;
        }
    }

    /**
     * Hook with no base behaviour.
     */
    public void onDismiss() {

    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }
}
