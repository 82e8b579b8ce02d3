/*
 * Builds and drives the gift-sending popup of a room. getBarView inflates the layout and wires the
 * gift scroller, the category tabs, the count picker, the receiver picker and the send button, and
 * onBuildTabs fills the tabs from GiftManager. Selection state, meaning the category index, count,
 * receiver and saved and backup copies, lives in the shared GiftSelection singleton, which the
 * tabs, pickers and scroller all read and write. Small pickers open through popupHelper, and timed
 * work goes through the inherited handler, whose pending messages are dropped on dismiss.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class VertRoomGiftPopup extends BaseGiftPop {
    private final String logTag = "VertRoomGiftPop";
    private GiftScroller giftScroller;
    protected LinearLayout giftTabLayout;
    private ImageView moneyTypeImage;
    private TextView goFillMoneyText;
    /**
     * Only passed to the scroller inside getBarView, so it must be set through setPreClickListener
     * before getBarView runs to reach the scroller.
     */
    private GiftScroller.OnPreClickListener preClickListener;
    /**
     * Id of the gift whose notice tip is on screen; 0 after onDataReady clears the tip.
     */
    private int tipGiftId;
    private View giftTipView;
    private TextView giftNumEdit;
    private PopupWindow.OnDismissListener dismissListener;

    public VertRoomGiftPopup(Context context, View anchor) {
        super(context, anchor);
    }

    protected View.OnClickListener topUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pre-click listener can veto the action by returning true; with no listener the
            // top-up always proceeds.
            if (preClickListener == null || !preClickListener.onPreClick()) {
                // With a tag map the order page opens for the mapped id; otherwise the page opens
                // for the current send target from getSendTargetId.
                if (tagIndexMap != null) {
                    int nobilityId = tagIndexMap.get("nobilityId");
                    CommonUtil.openNobilityOrder(context, nobilityId);
                } else {
                    CommonUtil.openNobilityPage(context, getSendTargetId());
                }
                RemarkReporter.insertNormalPage(context, "309", "30917");
            }
        }
    };

    /**
     * Checks whether the current giftExtra appears in extras, matching both user id and member
     * type. With no extras the receiver text shows the no-artist message; if extras exist but the
     * receiver is not among them it shows the send-to prompt. If the receiver is found, the text
     * is left unchanged.
     */
    public void requestGiftList() {
        boolean isFound = false;
        if (GiftSelection.getInstance().giftExtra != null
                && GiftSelection.getInstance().extras != null) {
            for (RoomMember users : GiftSelection.getInstance().extras) {
                if (users.getUserId() == GiftSelection.getInstance().giftExtra.getUserId()
                        && users.memberType == GiftSelection.getInstance().giftExtra.memberType) {
                    isFound = true;
                    break;
                }
            }
        }
        if (GiftSelection.getInstance().extras.size() == 0) {
            receiverNameText.setText(context.getString(R.string.kk_no_artist_to_send));
        } else if (!isFound) {
            receiverNameText.setText(context.getString(R.string.kk_send_a_to_send));
        }
    }

    @Override
    protected boolean interceptMessage(Message m) {
        // A null message counts as handled and returns true; only a non-null message whose what is
        // not 8 returns false.
        boolean handled = true;
        if (m != null) {
            switch (m.what) {
                case 8:
                    GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
                    // Refreshes only while the selected category has id 256 and the scroller
                    // exists; otherwise message 8 is swallowed without effect.
                    if (category != null && category.getId() == 256
                            && giftScroller != null) {
                        giftScroller.refreshCurrentPage();
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * The delta is not used; the money text is recomputed from the currently selected category.
     */
    public void onBalanceChanged(long deltaValue) {
        GiftCategory category = GiftManager.getInstance().getCategoryByIndex(
                GiftSelection.getInstance().batchNumber);
        updateMoneyText(category);
    }

    @Override
    protected void loadGifts(
            GiftCategory category, boolean useSavedPosition, long receiverId, int sendType,
            boolean isRefresh, boolean isSwitched) {
        // Assumes getBarView has already assigned giftScroller.
        giftScroller.setGifts(category, useSavedPosition, receiverId, sendType, isRefresh, isSwitched);
    }

    public void pauseGiftScroll() {
        if (giftScroller != null) {
            // Used to pause scrolling by clearing the scroller's lights; it is a no-op before
            // getBarView.
            giftScroller.clearLights();
        }
    }

    @Override
    public void onShow() {
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getBarView() {
        Logger.info(logTag, "init View");
        // Every call inflates a fresh layout and replaces rootView and all the view fields below.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_layout, null);
        rootView.setFocusable(true);
        rootView.findViewById(R.id.tip_extra_space).setOnClickListener(sendClickListener);
        giftTipView = rootView.findViewById(R.id.gift_tip);
        giftScroller = (GiftScroller) rootView.findViewById(R.id.giftscroller);
        if (giftScroller != null) {
            giftScroller.setOnPreClickListener(preClickListener);
            giftScroller.setOnCleanRedIconListener(scrollListener);
            giftScroller.setTouchGiftListener(giftSelectListener);
            giftScroller.setOnLongClickListener(new GiftScroller.OnGiftClickListener() {
                @Override
                public void onGiftClick(int position, Gift gift) {
                    if (gift != null) {
                        RemarkReporter.insertNormalRemarkPairs("309", "30919", new String[]{"id", gift.getId() + ""});
                    }
                    if (giftNumEdit != null) {
                        // A long click keeps the count display in step with the count held in
                        // GiftSelection.
                        giftNumEdit.setText(GiftSelection.getInstance().getCount() + "");
                    }
                    // a long click on the gift whose tip is already shown keeps the tip as it is
                    if (gift == null || gift.getId() != tipGiftId) {
                        if (gift != null && !TextUtils.isEmpty(gift.getNotice())) {
                            tipGiftId = gift.getId();
                            giftTipView.setVisibility(View.VISIBLE);
                            ((TextView) giftTipView).setText(gift.getNotice());
                            positionGiftTip(giftTipView, position);
                            // Any earlier pending message 16 is removed first, so only one is ever
                            // queued and it fires 3000 ms after the latest tip was shown.
                            if (handler != null) {
                                handler.removeMessages(16);
                                handler.sendEmptyMessageDelayed(16, 3000);
                            }
                        } else {
                            // A gift without a notice, or no gift at all, hides any visible tip
                            // and resets tipGiftId.
                            onDataReady();
                        }
                    }
                }

                @Override
                public void onPageChanged() {
                    onDataReady();
                }
            });
        }
        Logger.info(logTag, "init tabLayout");
        // The saved selection is restored before the tabs are built, so onBuildTabs can still
        // override it with a backup or a reset.
        GiftSelection.getInstance().restoreSaved();
        showSelectedGift(false);

        RelativeLayout tabCloseLayout = (RelativeLayout) rootView.findViewById(R.id.tab_close);
        giftTabLayout = (LinearLayout) rootView.findViewById(R.id.gift_tab);
        giftTabLayout.setVisibility(View.VISIBLE);
        tabCloseLayout.setOnClickListener(sendClickListener);
        // init stockTabLayout
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.stock_tab_layout);
        defaultTabText = (TextView) rootView.findViewById(R.id.title_tv);
        prevIcon = (ImageView) rootView.findViewById(R.id.title_line);
        arrowView = (ImageView) rootView.findViewById(R.id.title_red_icon);
        rootLayout.setClickable(true);
        HorizontalScrollView tabLayout = (HorizontalScrollView) rootView.findViewById(R.id.tab_layout);
        LinearLayout bottomLayout = new LinearLayout(context);
        tabLayout.addView(bottomLayout);
        // The tabs go into a LinearLayout placed inside the HorizontalScrollView, which is passed
        // as the FrameLayout parameter. At this point giftNumEdit and receiverNameText are not yet
        // found in the new layout, which is why onBuildTabs guards giftNumEdit against null.
        onBuildTabs(tabLayout, bottomLayout);
        //send gift info
        TextView curMonView = (TextView) rootView.findViewById(R.id.cur_mon);
        curMonView.setMovementMethod(LinkMovementMethod.getInstance());
        // The balance is written here even though showTabView hides this view a few lines later.
        curMonView.setText(CommonUtil.formatCountCompact(AppSettings.getInstance().getBalance()));
        GiftCategory category = GiftManager.getInstance().getCategoryByIndex(
                GiftSelection.getInstance().batchNumber);
        moneyTypeImage = (ImageView) rootView.findViewById(R.id.money_type_img);
        goFillMoneyText = (TextView) rootView.findViewById(R.id.go_fill_mon);
        goFillMoneyText.setOnClickListener(tabClickListener);
        // Sets the money icon, the click tag and the money text for the category selected after
        // the tabs were built.
        updateMoneyIcon(category);

        showTabView(curMonView, (LinearLayout) rootView.findViewById(R.id.fill_send_layout));

        giftNumEdit = (TextView) rootView.findViewById(R.id.gift_num_edit);
        screenLocation = new int[2];
        receiverNameText = (TextView) rootView.findViewById(R.id.send_to_edit);
        // Message 6 is queued 600 ms after the layout is built and, like every handler message, is
        // removed again on dismiss.
        handler.sendEmptyMessageDelayed(6, 600);
        refreshReceiverName();
        giftNumEdit.setText(GiftSelection.getInstance().getCount() + "");
        giftNumEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon points up while the count picker is open and is set back down on
                // selection or dismiss.
                Drawable topDraw = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                giftNumEdit.setCompoundDrawables(null, null, topDraw, null);
                GiftSendNumPop mPlainPopup = new GiftSendNumPop(context);
                mPlainPopup.setListener(new GiftSendNumPop.NumSelectListener() {
                    @Override
                    public void onNumSelected(int num) {
                        Logger.verbose(logTag, "onNumSelected:" + num);
                        popupHelper.dismissPopup();
                        Drawable topDraw = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                        giftNumEdit.setCompoundDrawables(null, null, topDraw, null);
                        // -1 means a custom count: the state is backed up before the callback asks
                        // for one, so the next onBuildTabs restores the selected tab through
                        // backupBatchNumber.
                        if (num == -1) {
                            GiftSelection.getInstance().backupState();
                            callback.requestCustomNum();
                        } else {
                            giftNumEdit.setText(String.valueOf(num));
                            GiftSelection.getInstance().setCount(num);
                            RemarkReporter.insertNormalPage(context, "309", "30908");
                        }
                    }
                });

                giftNumEdit.getLocationOnScreen(screenLocation);
                // The x offset is the field's screen x minus half of the picker's getTitleColor()
                // value plus half the field width; for example x 100, value 200 and width 60 give
                // 100 - 100 + 30 = 30.
                mPlainPopup.setXOffset(screenLocation[0] - mPlainPopup.getTitleColor() / 2 + giftNumEdit.getWidth() / 2);
                // Both pickers sit 44 dp above the bottom edge, since the gravity below is BOTTOM
                // | LEFT.
                mPlainPopup.setYOffset(CommonUtil.dpToPx(context, 44));
                popupHelper.setPopup(mPlainPopup);
                popupHelper.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                popupHelper.setDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable topDraw = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                        giftNumEdit.setCompoundDrawables(null, null, topDraw, null);
                    }
                });
            }
        });
        receiverNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no candidates there is nothing to choose, so the picker is not opened and
                // the arrow stays down.
                if (GiftSelection.getInstance().extras.size() == 0) {
                    return;
                }
                Drawable topDraw = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                receiverNameText.setCompoundDrawables(null, null, topDraw, null);
                SendToPopLayout mSendToPop = new SendToPopLayout(context, GiftSelection.getInstance().extras);
                receiverNameText.getLocationOnScreen(screenLocation);
                // Places the picker 5 density-scaled pixels left of the receiver field; at density
                // 3 that is 15 px.
                mSendToPop.setX((int) (screenLocation[0] - 5 * AppEnvironment.screenDensity));
                mSendToPop.setY(CommonUtil.dpToPx(context, 44));
                mSendToPop.setListener(new SendToPopLayout.OnSendToSelectedListener() {
                    @Override
                    public void onSelected(int which) {
                        popupHelper.dismissPopup();
                        // An out-of-range index only dismisses the picker; the receiver, the arrow
                        // icon and the report stay unchanged.
                        if (which >= 0
                                && which < GiftSelection.getInstance().extras.size()) {
                            RoomMember user = GiftSelection.getInstance().extras.get(which);
                            String name = user.getUserName();
                            // Names wider than 10 display units are passed to the truncator with 4
                            // as its argument; shorter or empty names are shown unchanged.
                            if (!TextUtils.isEmpty(name)
                                    && CommonUtil.getStringDisplayWidth(name) > 10) {
                                name = ChatItem.TextTruncator.truncate(user.getUserName(), 4);
                            }
                            receiverNameText.setText(name);
                            // The chosen member becomes the receiver that requestGiftList later
                            // looks for among the extras.
                            GiftSelection.getInstance().giftExtra = user;
                            if (userSelectListener != null) {
                                userSelectListener.onUserSelected(user);
                                // The selected gift is redrawn only when a user-select listener is
                                // present.
                                showSelectedGift(true);
                            }
                            Drawable topDraw = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                            topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                            receiverNameText.setCompoundDrawables(null, null, topDraw, null);
                            RemarkReporter.insertNormalPage(context, "309", "30907");
                        }
                    }
                });

                popupHelper.setPopup(mSendToPop);
                popupHelper.setGravity(Gravity.BOTTOM
                        | Gravity.LEFT);
                popupHelper
                        .setDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Drawable topDraw = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                                topDraw.setBounds(0, 0, topDraw.getMinimumWidth(), topDraw.getMinimumHeight());
                                receiverNameText.setCompoundDrawables(null, null, topDraw, null);
                            }
                        });
            }
        });
        rootView.findViewById(R.id.send_gift_btn).setOnClickListener(sendButtonListener);
        return rootView;
    }

    private void positionGiftTip(View v, int position) {
        // Places the tip over a grid of 4 columns: positions 0 to 3 get a 214 dp bottom margin and
        // later ones 114 dp. The column is position % 4, giving left margins of 3, 84, 172 and 256
        // dp. For example, position 6 gets a 114 dp bottom margin and, since 6 % 4 = 2, a 172 dp
        // left margin.
        int bottomSpace = CommonUtil.dpToPx(position > 3 ? 114 : 214);
        int leftSpace = CommonUtil.dpToPx(3);
        switch (position % 4) {
            case 1:
                leftSpace = CommonUtil.dpToPx(84);
                break;
            case 2:
                leftSpace = CommonUtil.dpToPx(172);
                break;
            case 3:
                leftSpace = CommonUtil.dpToPx(256);
                break;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(leftSpace, 0, 0, bottomSpace);
        // The margins change in place, so the layout has to be requested again before the tip
        // moves.
        rootView.requestLayout();
    }

    @Override
    protected void onDataReady() {
        if (giftTipView != null) {
            giftTipView.setVisibility(View.GONE);
        }
        tipGiftId = 0;
    }

    @Override
    protected void onBuildTabs(final FrameLayout mTabView,
                               final LinearLayout tabLayout) {
        int tabSize = GiftManager.getInstance().getCategories().size();
        // The tabs are built only under these two conditions; in every other case the loading
        // indicator is shown and no tab is added.
        if (tabSize > 0 && !GiftManager.getInstance().isInitialized()) {
            rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            extraClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int index = (int) v.getTag();
                        // Clicking the tab that is already selected does nothing.
                        if (GiftSelection.getInstance().batchNumber != index) {
                            switchTab(index, tabLayout);
                        }
                    }
                }
            };

            GiftCategory newCategory;
            Logger.verbose(logTag, "tabSize = " + tabSize);
            // Selection priority is: the backup (taken in the custom-count flow), then the saved
            // selection, then a reset. A backup or saved index is used only when it is not -1 and
            // below tabSize.
            if (GiftSelection.getInstance().backupBatchNumber != -1
                    && GiftSelection.getInstance().backupBatchNumber < tabSize) {
                GiftSelection.getInstance().restoreBackup();
            } else if (GiftSelection.getInstance().savedBatchNumber != -1
                    && GiftSelection.getInstance().savedBatchNumber < tabSize) {
                GiftSelection.getInstance().restoreSaved();
            } else {
                // An index beyond the list is clamped to the last tab; for example, index 5 with 3
                // tabs becomes 2.
                if (GiftSelection.getInstance().batchNumber >= tabSize) {
                    GiftSelection.getInstance().batchNumber = tabSize - 1;
                }
                GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
                if (category != null && category.getId() == 256
                        && AppSettings.getInstance().isExchangeMode()) {
                    // In exchange mode a selection landing on the category with id 256 is moved to
                    // the first tab.
                    GiftSelection.getInstance().batchNumber = 0;
                }
                resetTabs();
                GiftSelection.getInstance().onGiftChanged(null);
                if (giftNumEdit != null) {
                    giftNumEdit.setText(GiftSelection.getInstance().getCount() + "");
                }
                GiftSelection.getInstance().position = 0;
                // After a reset no gift is selected and the scroller position starts at 0.
                GiftSelection.getInstance().currentGift = null;
            }
            for (int i = 0; i < tabSize; i++) {
                Logger.info(logTag, "==>init tab " + i);
                newCategory = GiftManager.getInstance().getCategoryByIndex(i);
                // A null category at an index is skipped but still consumes that index, so tags
                // keep matching GiftManager indexes.
                if (newCategory == null) {
                    continue;
                }
                RelativeLayout mTabLayout = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.kk_room_pop_gift_title_item, null);
                TextView mTabTextView = (TextView) mTabLayout
                        .findViewById(R.id.title_tv);
                ImageView arrowViewTmp = (ImageView) mTabLayout.findViewById(R.id.title_red_icon);
                ImageView prevIconTmp = (ImageView) mTabLayout.findViewById(R.id.title_line);
                arrowViewTmp.setVisibility(View.GONE);
                // The index stored as the tag is what extraClickListener reads to switch to this
                // tab.
                mTabLayout.setTag(i);
                mTabLayout.setClickable(true);
                mTabLayout.setOnClickListener(extraClickListener);
                mTabTextView.setTextColor(whiteColor);
                String name = newCategory.getName();
                Logger.info(logTag, "tabName = " + name);
                if (!TextUtils.isEmpty(name)) {
                    mTabTextView.setText(name);
                }
                // The category with id 256 is shown through the fixed header views (rootLayout,
                // defaultTabText, arrowView) instead of its own inflated tab, which is made
                // unclickable and is never added to the row.
                if (newCategory.getId() == 256) {
                    arrowView.setVisibility(View.GONE);
                    defaultTabText.setTextColor(whiteColor);
                    rootLayout.setOnClickListener(extraClickListener);
                    if (GiftManager.getInstance().hasLightGift()) {
                        // The red marker on the header is shown only when GiftManager reports a
                        // light gift.
                        arrowView.setVisibility(View.VISIBLE);
                    }
                    mTabTextView.setText("");
                    mTabLayout.setClickable(false);
                    mTabLayout.setOnClickListener(null);
                    defaultTabText.setText(name);
                    rootLayout.setTag(i);
                }
                // Only the selected index is highlighted and has its stock category and gifts
                // loaded, using the saved scroll position as a switched, non-refresh load.
                if (i == GiftSelection.getInstance().batchNumber) {
                    if (newCategory.getId() == 256) {
                        defaultTabText.setTextColor(accentColor);
                    } else {
                        mTabTextView.setTextColor(accentColor);
                    }
                    rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    loadStockCategory(newCategory, true);
                    loadGifts(newCategory, true, selectedUserId, sendMode, false, true);
                }
                if (newCategory.getId() != 256) {
                    tabLayout.addView(mTabLayout);
                }
            }
        } else {
            rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onTabSelected(GiftCategory category) {
        updateMoneyIcon(category);
    }

    private void updateMoneyText(GiftCategory category) {
        if (goFillMoneyText == null) {
            return;
        }
        if (AppSettings.getInstance().isExchangeMode()) {
            // In exchange mode the label depends only on the category; the balance is not shown.
            if (isSpecialCategory(category)) {
                goFillMoneyText.setText(context.getString(R.string.kk_room_gift_exchange_money));
            } else {
                goFillMoneyText.setText(context.getString(R.string.kk_room_gift_fill_money));
            }
        } else if (AppSettings.getInstance().getBalance() == 0) {
            if (isSpecialCategory(category)) {
                goFillMoneyText.setText("0 " + context.getString(R.string.kk_room_gift_exchange_money));
            } else {
                goFillMoneyText.setText("0 " + context.getString(R.string.kk_room_gift_fill_money));
            }
        } else {
            if (isSpecialCategory(category)) {
                // Special categories show the callback's balance, or "0" when there is no
                // callback; other categories show the balance from AppSettings.
                if (callback != null) {
                    goFillMoneyText.setText(CommonUtil.formatCountCompact(callback.getBalance()));
                } else {
                    goFillMoneyText.setText("0");
                }
            } else {
                goFillMoneyText.setText(CommonUtil.formatCountCompact(AppSettings.getInstance().getBalance()));
            }
        }
    }

    private void updateMoneyIcon(GiftCategory category) {
        if (goFillMoneyText != null) {
            // The isSpecialCategory result is stored as the view's tag for its click listener.
            goFillMoneyText.setTag(isSpecialCategory(category));
        }
        if (moneyTypeImage != null) {
            if (isSpecialCategory(category)) {
                // The icon is one of two drawables, chosen by isSpecialCategory.
                moneyTypeImage.setImageResource(R.drawable.kk_meshow_gift_pop_diamond_icon);
            } else {
                moneyTypeImage.setImageResource(R.drawable.kk_meshow_vert_top_contribution);
            }
        }
        updateMoneyText(category);
    }

    protected long getSendTargetId() {
        return selectedUserId;
    }

    public void setPreClickListener(GiftScroller.OnPreClickListener preClickListener) {
        this.preClickListener = preClickListener;
    }

    public void resetTabs() {
        // Selecting the default tab is left to selectDefaultTab; this method only delegates.
        selectDefaultTab();
    }

    protected void showTabView(TextView curMonView, LinearLayout fillSendLayout) {
        // If either view is missing nothing changes; otherwise the balance view is hidden and the
        // fill-and-send layout is shown.
        if (curMonView == null || fillSendLayout == null) {
            return;
        }
        curMonView.setVisibility(View.GONE);
        fillSendLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void recycle() {
        super.recycle();
        if (giftScroller != null) {
            // The scroller is cleared after the superclass recycle; before getBarView there is no
            // scroller and only the superclass part runs.
            giftScroller.clear();
        }
    }

    @Override
    public int getTitleColor() {
        return -1;
    }

    @Override
    public int getRightTextColor() {
        return -2;
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public void onDismiss() {
        // The dismiss listener is notified, and then every pending handler message (such as the
        // delayed 6 and 16) is dropped so none runs after dismiss.
        super.onDismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setDismissListener(PopupWindow.OnDismissListener l) {
        this.dismissListener = l;
    }

    public void clickFirstTab() {
        if (rootLayout != null) {
            // Fires whatever listener rootLayout has. onBuildTabs gives it the tab-switch listener
            // only when a category with id 256 exists.
            rootLayout.performClick();
        }
    }

    public void resetScroller() {
        if (giftScroller != null) {
            // Resetting the scroller is left to clickFirstPageItem, applied only once the scroller
            // exists.
            giftScroller.clickFirstPageItem();
        }
    }

    public void clickSendButton() {
        // Simulates a tap, so sendButtonListener runs exactly as for a user tap; rootView must
        // already exist from getBarView.
        final View sendBtn = rootView.findViewById(R.id.send_gift_btn);
        if (sendBtn != null) {
            sendBtn.performClick();
        }
    }
}
