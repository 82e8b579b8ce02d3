/*
 * Builds and runs the landscape gift panel. getBarView inflates the layout, wires the gift grid,
 * the tab strip, the balance area, the count picker and the receiver controls, and then calls
 * onBuildTabs and requestGiftList. Selection state lives in the GiftSelection singleton rather
 * than in fields here: the current tab is batchNumber, and it also holds the count, the chosen
 * receiver giftExtra and the receiver list extras. Tabs, grid and receiver views all read and
 * write that one object. getBarView must run first, because the other methods use the views it
 * assigns.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * Extends BaseGiftPop, which supplies the inherited rootView, context, colours, click listeners,
 * callback, popupHelper and switchTab that this class uses without declaring them.
 */
public class HorizontalGiftPop extends BaseGiftPop {
    /**
     * Mirrors the last toList passed to switchReceiverList, so refreshSelectedReceiver can keep
     * the same mode when the chosen receiver is still listed.
     */
    private boolean isReceiverSelected = false; //是否展开赠送对象列表
    private final String TAG = "HoriRoomGiftPop";
    private GridView giftGrid;
    private GiftAdapter giftAdapter;
    private View noDataView;
    private TextView noDataText;

    /**
     * Null until getBarView reaches its assignment, which comes after onBuildTabs has already run;
     * code that may run earlier must check it for null.
     */
    private TextView giftNumText; //礼物数量
    private ImageView moneyTypeImage; //货币种类icon
    private TextView fillMoneyText; //充值

    public HorizontalGiftPop(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void onBuildTabs(FrameLayout leftTab, LinearLayout tabLayout) {
        // The number of categories sets how many tabs are built and is the upper bound for every
        // restored or clamped batchNumber.
        int tabSize = GiftManager.getInstance().getCategories().size();
        // Tabs are built only when categories exist and isInitialized() returns false; otherwise
        // the branch at the end shows the loading spinner instead.
        if (tabSize > 0 && !GiftManager.getInstance().isInitialized()) {
            rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            //1、tab按钮事件监听器
            extraClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab view carries its category index as a tag; views without a tag are
                    // ignored, and tapping the tab that is already current does not call switchTab
                    // again.
                    if (v.getTag() != null) {
                        int tabIndex = (int) v.getTag();
                        if (GiftSelection.getInstance().batchNumber != tabIndex)
                            switchTab(tabIndex, tabLayout);
                    }
                }
            };
            Logger.verbose(TAG, "tabSize = " + tabSize);
            // Picks the starting tab in priority order: the backup index first, then the saved
            // one, and otherwise the current batchNumber. A stored index is used only if it is not
            // -1 and is below tabSize, so a backup of 5 with 4 tabs falls through to the next
            // case.
            if (GiftSelection.getInstance().backupBatchNumber != -1
                    && GiftSelection.getInstance().backupBatchNumber < tabSize) {
                GiftSelection.getInstance().restoreBackup();
            } else if (GiftSelection.getInstance().savedBatchNumber != -1
                    && GiftSelection.getInstance().savedBatchNumber < tabSize) {
                GiftSelection.getInstance().restoreSaved();
            } else {
                // Clamps a stale index to the last tab: batchNumber 6 with tabSize 4 becomes 3.
                if (GiftSelection.getInstance().batchNumber >= tabSize) {
                    GiftSelection.getInstance().batchNumber = tabSize - 1;
                }

                GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
                // If the clamped tab is the id-256 category and the stock-tab setting is on, the
                // start falls back to tab 0.
                if (category != null && category.getId() == 256 && AppSettings.getInstance().isStockTabEnabled()) {
                    GiftSelection.getInstance().batchNumber = 0;
                }
                // Without a restored state, the gift position, the current gift and the count
                // display are reset so nothing from an earlier category stays selected.
                resetSelection();
                GiftSelection.getInstance().position = 0;
                GiftSelection.getInstance().onGiftChanged(null);

                // On the first build from getBarView this view has not been looked up yet, so the
                // check skips the update; getBarView sets the count text itself later.
                if (giftNumText != null)
                    giftNumText.setText("" + GiftSelection.getInstance().getCount());

                GiftSelection.getInstance().currentGift = null;
            }
            // Builds one tab per category index; null categories are skipped, yet the tag still
            // stores i, so a tab always maps back to its real category index even when there are
            // gaps.
            for (int i = 0; i < tabSize; i++) {
                Logger.info(TAG, "==>init tab " + i);
                GiftCategory category = GiftManager.getInstance().getCategoryByIndex(i);
                if (category == null) continue;
                RelativeLayout tabItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_title_item, null);
                TextView title = (TextView) tabItem.findViewById(R.id.title_tv);
                ImageView redItem = (ImageView) tabItem.findViewById(R.id.title_red_icon);
                redItem.setVisibility(View.GONE);
                tabItem.setTag(i);
                tabItem.setClickable(true);
                tabItem.setOnClickListener(extraClickListener);
                title.setTextColor(whiteColor);
                String tabText = category.getName();
                Logger.info(TAG, "tabName = " + tabText);
                if (!TextUtils.isEmpty(tabText)) {
                    title.setText(tabText);
                }

                // The id-256 category is never added to the scrolling strip. Its name goes onto
                // the fixed tab instead (rootLayout with defaultTabText), which gets the same
                // listener and tag i, so a tap on it switches to that index. The arrow is shown
                // only when hasLightGift() is true.
                if (category.getId() == 256) {
                    //库存标签显示在固定的tab上
                    arrowView.setVisibility(View.GONE);
                    defaultTabText.setTextColor(whiteColor);

                    rootLayout.setOnClickListener(extraClickListener);
                    if (GiftManager.getInstance().hasLightGift()) {
                        arrowView.setVisibility(View.VISIBLE);
                    }
                    title.setText("");
                    tabItem.setClickable(false);
                    tabItem.setOnClickListener(null);
                    defaultTabText.setText(tabText);
                    rootLayout.setTag(i);
                }

                //选中礼物标签
                if (i == GiftSelection.getInstance().batchNumber) {
                    // For the selected index, only the matching tab text is highlighted (the fixed
                    // tab or the strip title). That category's stock and gifts are then loaded at
                    // once, so the grid is filled without waiting for a tap.
                    if (category.getId() == 256) {
                        defaultTabText.setTextColor(accentColor);
                    } else {
                        title.setTextColor(accentColor);
                    }
                    rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    loadStockCategory(category, true);
                    // selectedUserId and sendMode, both inherited, are passed through as
                    // loadGifts' userId and first arguments; hasMore is false and forcedUpdate and
                    // updateScroll are true.
                    loadGifts(category, true, selectedUserId, sendMode, false, true);
                }

                if (category.getId() != 256) {
                    tabLayout.addView(tabItem);
                }
            }
        } else {
            // With no categories, or when isInitialized() is true, no tabs are built and the
            // spinner stays visible.
            rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onTabSelected(GiftCategory category) {
        // Each tab change refreshes the currency icon and the top-up label for the new category.
        updateMoneyIcon(category);
    }

    /**
     * 礼物类型自动切换钱币icon
     */
    private void updateMoneyIcon(GiftCategory category) {
        // The view's tag stores the boolean from isSpecialCategory for the current category,
        // refreshed on every tab change.
        if (fillMoneyText != null) {
            fillMoneyText.setTag(isSpecialCategory(category));
        }
        // Special categories show the diamond icon and all others the contribution icon; the check
        // is skipped while the view is not yet assigned.
        if (moneyTypeImage != null) {
            if (isSpecialCategory(category)) {
                moneyTypeImage.setImageResource(R.drawable.kk_meshow_gift_pop_diamond_icon);
            } else {
                moneyTypeImage.setImageResource(R.drawable.kk_meshow_vert_top_contribution);
            }
        }
        updateFillMoneyText(category);
    }

    /**
     * Chooses the label in three cases. With the stock tab enabled it shows the exchange or top-up
     * text. Otherwise a zero AppSettings balance gives "0 " plus that text. Any other balance is
     * shown in compact form: the callback's balance for special categories ("0" with no callback),
     * else the AppSettings balance.
     */
    private void updateFillMoneyText(GiftCategory category) {
        if (fillMoneyText != null) {
            if (AppSettings.getInstance().isStockTabEnabled()) {
                if (isSpecialCategory(category)) {
                    fillMoneyText.setText(context.getString(R.string.kk_room_gift_exchange_money));
                } else {
                    fillMoneyText.setText(context.getString(R.string.kk_room_gift_fill_money));
                }
            } else {
                if (AppSettings.getInstance().getBalance() == 0) {
                    if (isSpecialCategory(category)) {
                        fillMoneyText.setText("0 " + context.getString(R.string.kk_room_gift_exchange_money));
                    } else {
                        fillMoneyText.setText("0 " + context.getString(R.string.kk_room_gift_fill_money));
                    }
                } else {
                    if (isSpecialCategory(category) == true) {
                        if (callback != null) {
                            fillMoneyText.setText(CommonUtil.formatCountCompact(callback.getBalance()));
                        } else {
                            fillMoneyText.setText("0");
                        }
                    } else {
                        fillMoneyText.setText(CommonUtil.formatCountCompact(AppSettings.getInstance().getBalance()));
                    }
                }
            }
        }
    }

    /**
     * Resetting the selection means selecting the base class's default tab.
     */
    protected void resetSelection() {
        selectDefaultTab();
    }

    @Override
    protected void loadGifts(GiftCategory category, boolean forcedUpdate, long userId, int first, boolean hasMore, boolean updateScroll) {
        // A category that a catalogue arriving on the socket thread has just recycled has no gift
        // list: the current gifts stay, as GiftScroller.setGifts leaves them in the portrait panel.
        ArrayList<Gift> gifts = category.getGifts();
        if (gifts == null) {
            return;
        }
        // Light gifts are cleared before the new list goes in, so none carry over from the
        // previous category.
        giftAdapter.clearLightGifts();
        giftAdapter.updateGifts(gifts, userId);
        // An empty list hides the grid and shows the no-data view; the typeFree category gets its
        // own prompt text.
        if (gifts.size() == 0) {
            giftGrid.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);

            if (category.getId() == GiftManager.getInstance().typeFree) {
                noDataText.setText(context.getString(R.string.kk_attention_none_prompt_lucky));
            } else {
                noDataText.setText(context.getString(R.string.kk_room_gift_none));
            }
        } else {
            giftGrid.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }


    /**
     * Switches the receiver area between a single header showing giftExtra (toList false) and a
     * scrolling row of every member in extras (toList true). The false branch reads giftExtra
     * without a null check. Both callers pass false only when giftExtra is non-null:
     * requestGiftList passes giftExtra == null, and refreshSelectedReceiver reuses the mode only
     * after finding giftExtra in the list.
     */
    protected void switchReceiverList(boolean toList, long roomMemberId, long artistId) {
        Logger.info(TAG, "changeSendToList need ROOM_ARTIST_RECEIVER_INFO data ");
        // Returns before changing isReceiverSelected or any view when getBarView has not yet
        // assigned the two containers.
        if (headerView == null || tabBarView == null) {
            return;
        }
        isReceiverSelected = toList;
        if (!toList) {
            tabBarView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            String displayString = GiftSelection.getInstance().giftExtra.getUserName();
            // Display width is measured by getStringDisplayWidth; only names wider than 10 units
            // are shortened.
            if (!TextUtils.isEmpty(displayString) && CommonUtil.getStringDisplayWidth(displayString) > 10) {
                displayString = ChatItem.TextTruncator.truncate(GiftSelection.getInstance().giftExtra.getUserName(), 4); //最多显示4个汉字
            }
            ((TextView) rootView.findViewById(R.id.selected_name)).setText(displayString);
            final CircleImageView headView = (CircleImageView) rootView.findViewById(R.id.selected_head);
            headView.setDrawBackground(false);
            // Gender 1 gets the male placeholder; any other value gets the female one.
            final int headRes;
            if (GiftSelection.getInstance().giftExtra.getGender() == 1) {
                headRes = R.drawable.kk_head_avatar_men;
            } else {
                headRes = R.drawable.kk_head_avatar_women;
            }
            if (!TextUtils.isEmpty(GiftSelection.getInstance().giftExtra.getAvatarUrl())) {
                // The placeholder is shown first so the previous avatar does not linger while
                // Glide loads. The same resource is the error image, and the target replaces it
                // only when a bitmap arrives.
                headView.setImageResource(headRes);
                Glide.with(KKCommonApplication.getInstance()).load(GiftSelection.getInstance().giftExtra.getAvatarUrl()).asBitmap().error(headRes).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        headView.setImageBitmap(resource);
                    }
                });
            } else {
                headView.setImageDrawable(KKCommonApplication.getInstance().getResources().getDrawable(headRes));
            }

        } else {
            headerView.setVisibility(View.GONE);
            tabBarView.setVisibility(View.VISIBLE);
            // Works only when the scroll view's first child is a LinearLayout, as getBarView adds
            // one. The old items are removed first, so each call rebuilds the row from extras.
            if (tabBarView.getChildAt(0) instanceof LinearLayout) {
                LinearLayout childLayout = (LinearLayout) tabBarView.getChildAt(0);
                childLayout.removeAllViews();
                for (int i = 0; i < GiftSelection.getInstance().extras.size(); i++) {
                    final RoomMember roomMember = GiftSelection.getInstance().extras.get(i);
                    if (roomMember != null) {
                        LinearLayout senderItemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.kk_room_gift_send_item_layout, null);
                        final CircleImageView headView = (CircleImageView) senderItemLayout.findViewById(R.id.item_head);
                        TextView name = (TextView) senderItemLayout.findViewById(R.id.item_name);
                        String displayString = roomMember.getUserName();
                        if (!TextUtils.isEmpty(displayString) && CommonUtil.getStringDisplayWidth(displayString) > 10) {
                            displayString = ChatItem.TextTruncator.truncate(roomMember.getUserName(), 4); //最多显示4个汉字
                        }
                        name.setText(displayString);

                        // A non-zero roomMemberId takes precedence and matches on user id.
                        // Otherwise a non-zero artistId matches on artistId, and when both are 0
                        // nobody is highlighted. Example: roomMemberId 0 and artistId 7 give the
                        // yellow border only to the member whose artistId is 7.
                        if (roomMemberId != 0L) {
                            if (roomMember.getUserId() == roomMemberId) {
                                headView.setBorderColor(context.getResources().getColor(R.color.kk_FFD630));
                                headView.setBorderWidth(CommonUtil.dpToPx(context, 1));
                                name.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                            } else {
                                headView.setBorderColor(context.getResources().getColor(R.color.transparent));
                                headView.setBorderWidth(CommonUtil.dpToPx(context, 1));
                                name.setTextColor(context.getResources().getColor(R.color.kk_999999));
                            }
                        } else if (artistId != 0L) {
                            if (roomMember.artistId == artistId) {
                                headView.setBorderColor(context.getResources().getColor(R.color.kk_FFD630));
                                headView.setBorderWidth(CommonUtil.dpToPx(context, 1));
                                name.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                            } else {
                                headView.setBorderColor(context.getResources().getColor(R.color.transparent));
                                headView.setBorderWidth(CommonUtil.dpToPx(context, 1));
                                name.setTextColor(context.getResources().getColor(R.color.kk_999999));
                            }
                        } else {
                            headView.setBorderColor(context.getResources().getColor(R.color.transparent));
                            headView.setBorderWidth(CommonUtil.dpToPx(context, 1));
                            name.setTextColor(context.getResources().getColor(R.color.kk_999999));
                        }

                        final int headRes;
                        if (roomMember.getGender() == 1) {
                            headRes = R.drawable.kk_head_avatar_men;
                        } else {
                            headRes = R.drawable.kk_head_avatar_women;
                        }

                        if (!TextUtils.isEmpty(roomMember.getAvatarUrl())) {
                            headView.setImageResource(headRes);
                            Glide.with(KKCommonApplication.getInstance()).load(roomMember.getAvatarUrl()).asBitmap().error(headRes).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    headView.setImageBitmap(resource);
                                }
                            });
                        } else {
                            headView.setImageDrawable(KKCommonApplication.getInstance().getResources().getDrawable(headRes));
                        }

                        // Tapping a member makes it giftExtra, collapses the row back to the
                        // header with that member highlighted, and refreshes the selected gift.
                        senderItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GiftSelection.getInstance().giftExtra = roomMember;
                                switchReceiverList(false, roomMember.getUserId(), roomMember.artistId);
                                showSelectedGift(false);
                            }
                        });
                        childLayout.addView(senderItemLayout);
                    }

                }
            }

        }

        // The receiver area is 100dp tall with the list open and 54dp with the header; at density
        // 3 that is 300px or 162px.
        View view = rootView.findViewById(R.id.receive_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (toList) {  //选择 送给谁
            lp.height = (int) (100 * AppEnvironment.screenDensity);
        } else {
            lp.height = (int) (54 * AppEnvironment.screenDensity);
        }
        view.setLayoutParams(lp);
    }

    /**
     * Hides the plain balance text and shows the top-up and send controls; nothing changes if
     * either view is null.
     */
    protected void switchViewVisibility(TextView displayView, LinearLayout editView) {
        if (displayView != null && editView != null) {
            displayView.setVisibility(View.GONE);
            editView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Light gifts held by the adapter are dropped after the base recycle; the null check
        // covers a panel whose view was never built.
        if (giftAdapter != null) {
            giftAdapter.clearLightGifts();
        }
    }


    /**
     * Decides the receiver mode: the list opens when no receiver is chosen, and otherwise the
     * header shows giftExtra, with its ids (0 when absent) passed for highlighting.
     */
    protected void requestGiftList() {
        long userId = GiftSelection.getInstance().giftExtra != null ? GiftSelection.getInstance().giftExtra.getUserId() : 0L;
        long artistId = GiftSelection.getInstance().giftExtra != null ? GiftSelection.getInstance().giftExtra.artistId : 0L;
        switchReceiverList(GiftSelection.getInstance().giftExtra == null, userId, artistId);
    }

    /**
     * Keeps the receiver only if extras still holds a member with both the same user id and
     * artistId. Then the previous mode is reused; otherwise the list opens with nobody
     * highlighted.
     */
    public void refreshSelectedReceiver() {
        boolean has = false;
        if (GiftSelection.getInstance().giftExtra != null && GiftSelection.getInstance().extras != null) {
            for (RoomMember roomMember : GiftSelection.getInstance().extras) {
                if (roomMember.getUserId() == GiftSelection.getInstance().giftExtra.getUserId() && roomMember.artistId == GiftSelection.getInstance().giftExtra.artistId) {
                    has = true;
                    break;
                }
            }
        }
        if (!has) {
            switchReceiverList(true, 0L, 0L);
        } else {
            switchReceiverList(isReceiverSelected, GiftSelection.getInstance().giftExtra.getUserId(), GiftSelection.getInstance().giftExtra.artistId);
        }
    }

    @Override
    @SuppressLint({"NewApi", "InflateParams"})
    public View getBarView() {
        Logger.info(TAG, "init View");
        // Inflated without a parent, because the popup host attaches the returned view.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_hori_layout, null);
        noDataView = rootView.findViewById(R.id.no_data);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_tv);
        giftGrid = (GridView) rootView.findViewById(R.id.giftsList);
        giftAdapter = new GiftAdapter(context);
        giftAdapter.setSelectListener(giftSelectListener);
        // After each gift tap the tap is reported with the gift id, and the count label re-reads
        // the count from GiftSelection.
        giftAdapter.setClickListener(new GiftAdapter.OnGiftClickListener() {
            @Override
            public void onGiftClick(Gift gift) {
                if (gift != null) {
                    RemarkReporter.insertNormalRemarkPairs("309", "30919", new String[]{"id", gift.getId() + ""});
                }
                if (giftNumText != null) {
                    giftNumText.setText("" + GiftSelection.getInstance().getCount());
                }
            }
        });
        giftAdapter.setScrollListener(scrollListener);
        giftGrid.setAdapter(giftAdapter);
        giftGrid.setOnScrollListener(new GridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // On every scroll the adapter drops light gifts for cells outside the visible
                // range.
                giftAdapter.removeLightGiftsOutside(firstVisibleItem, visibleItemCount);
            }
        });
        rootView.setFocusable(true);

        Logger.info(TAG, "init tabLayout");
        // The saved selection is restored before showSelectedGift and onBuildTabs read
        // batchNumber.
        GiftSelection.getInstance().restoreSaved();

        showSelectedGift(false);
        RelativeLayout closeBtn = (RelativeLayout) rootView.findViewById(R.id.tab_close);
        closeBtn.setOnClickListener(sendClickListener);

        // The fixed tab views must be assigned before onBuildTabs, which writes the id-256
        // category into them.
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.stock_tab_layout);
        defaultTabText = (TextView) rootView.findViewById(R.id.title_tv);
        prevIcon = (ImageView) rootView.findViewById(R.id.title_line);
        arrowView = (ImageView) rootView.findViewById(R.id.title_red_icon);
        rootLayout.setClickable(true);

        //tab栏
        HorizontalScrollView tabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.tab_layout);
        // A HorizontalScrollView takes one direct child, so the tabs go into this LinearLayout,
        // which onBuildTabs fills.
        LinearLayout horiLayout = new LinearLayout(context);
        tabScrollView.addView(horiLayout);
        onBuildTabs(tabScrollView, horiLayout);

        TextView moneyText = (TextView) rootView.findViewById(R.id.cur_mon);
        moneyText.setMovementMethod(LinkMovementMethod.getInstance());
        //默认的显示用户钱币
        moneyText.setText(CommonUtil.formatCountCompact(AppSettings.getInstance().getBalance()));

        GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
        moneyTypeImage = (ImageView) rootView.findViewById(R.id.money_type_img);
        fillMoneyText = (TextView) rootView.findViewById(R.id.go_fill_mon);
        fillMoneyText.setOnClickListener(tabClickListener);
        // Called here because onBuildTabs ran while the money views were still null and skipped
        // this update.
        updateMoneyIcon(category);

        LinearLayout fillSendLayout = (LinearLayout) rootView.findViewById(R.id.fill_send_layout);
        switchViewVisibility(moneyText, fillSendLayout);

        //显示选择礼物数量的按键
        giftNumText = (TextView) rootView.findViewById(R.id.gift_num_edit);
        // One reusable buffer receives getLocationOnScreen results for both dropdowns.
        screenLocation = new int[2];

        //显示礼物赠送人
        receiverNameText = (TextView) rootView.findViewById(R.id.send_to_edit);
        receiverNameText.setVisibility(View.GONE);

        headerView = rootView.findViewById(R.id.selected_view);
        tabBarView = (HorizontalScrollView) rootView.findViewById(R.id.receive_list);
        // This LinearLayout is the first child that switchReceiverList looks for and refills.
        LinearLayout receiverLayout = new LinearLayout(context);
        tabBarView.addView(receiverLayout);
        // Tapping the header opens the list with the current receiver, if any, highlighted.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = GiftSelection.getInstance().giftExtra != null ? GiftSelection.getInstance().giftExtra.getUserId() : 0L;
                long artistId = GiftSelection.getInstance().giftExtra != null ? GiftSelection.getInstance().giftExtra.artistId : 0L;
                switchReceiverList(true, userId, artistId);
            }
        });

        // Must come after headerView and tabBarView are assigned, or switchReceiverList returns
        // without building anything.
        requestGiftList();

        giftNumText.setText("" + GiftSelection.getInstance().getCount());
        giftNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the picker is open and down again on a choice or on
                // dismiss; setBounds is required because setCompoundDrawables draws with the
                // drawable's own bounds.
                Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                giftNumText.setCompoundDrawables(null, null, drawable, null);

                GiftSendNumPop giftSendNumPop = new GiftSendNumPop(context);
                giftSendNumPop.setListener(new GiftSendNumPop.NumSelectListener() {
                    @Override
                    public void onNumSelected(int giftNum) {
                        Logger.verbose(TAG, "onNumSelected:" + giftNum);
                        popupHelper.dismiss();
                        Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        giftNumText.setCompoundDrawables(null, null, drawable, null);
                        if (giftNum == -1) {  //自定义
                            // The state is backed up before callback.requestCustomNum takes over;
                            // a later onBuildTabs checks backupBatchNumber before anything else.
                            GiftSelection.getInstance().backupState();
                            callback.requestCustomNum();
                        } else {
                            giftNumText.setText(String.valueOf(giftNum));
                            GiftSelection.getInstance().setCount(giftNum);
                            RemarkReporter.insertNormalPage(context, "309", "30908");
                        }
                    }
                });
                giftNumText.getLocationOnScreen(screenLocation);

                // Centres the picker over the count label, using getTitleColor() (270dp in px) as
                // the picker width. Example: label at x=600 with width 80 and a width of 810px
                // gives 600 - 405 + 40 = 235.
                giftSendNumPop.setXOffset(screenLocation[0] - giftSendNumPop.getTitleColor() / 2 + giftNumText.getWidth() / 2);
                giftSendNumPop.setYOffset(CommonUtil.dpToPx(context, 44));
                popupHelper.show(giftSendNumPop);
                popupHelper.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        giftNumText.setCompoundDrawables(null, null, drawable, null);
                    }
                });
            }
        });
        receiverNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no receivers, the tap does nothing and the arrow stays unchanged.
                if (GiftSelection.getInstance().extras.size() == 0)
                    return;

                Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                receiverNameText.setCompoundDrawables(null, null, drawable, null);
                SendToPopLayout sendToPopLayout = new SendToPopLayout(context, GiftSelection.getInstance().extras);
                receiverNameText.getLocationOnScreen(screenLocation);
                sendToPopLayout.setX((int) (screenLocation[0] - 5 * AppEnvironment.screenDensity));
                sendToPopLayout.setY(CommonUtil.dpToPx(context, 44));
                sendToPopLayout.setListener(new SendToPopLayout.OnSendToSelectedListener() {
                    @Override
                    public void onSelected(int pos) {
                        popupHelper.dismiss();

                        // The popup is dismissed first; an out-of-range position then just
                        // returns, without changing the receiver.
                        if (pos < 0 || pos >= GiftSelection.getInstance().extras.size()) {
                            return;
                        }

                        RoomMember member = GiftSelection.getInstance().extras.get(pos);
                        String displayText = member.getUserName();
                        if (!TextUtils.isEmpty(displayText) && CommonUtil.getStringDisplayWidth(displayText) > 10) {
                            displayText = ChatItem.TextTruncator.truncate(member.getUserName(), 4); //最多显示4个汉字
                        }

                        receiverNameText.setText(displayText);
                        GiftSelection.getInstance().giftExtra = member;
                        // The selected gift is refreshed only when a user listener is set, and
                        // giftExtra is updated either way.
                        if (userSelectListener != null) {
                            userSelectListener.onUserSelected(member);
                            showSelectedGift(false);
                        }

                        Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        receiverNameText.setCompoundDrawables(null, null, drawable, null);

                        RemarkReporter.insertNormalPage(context, "309", "30907");
                    }
                });

                popupHelper.show(sendToPopLayout);
                popupHelper.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        receiverNameText.setCompoundDrawables(null, null, drawable, null);
                    }
                });

            }
        });
        View sendButton = rootView.findViewById(R.id.send_gift_btn);
        sendButton.setOnClickListener(sendButtonListener);

        return rootView;
    }

    @Override
    public int getTitleColor() {
        // Returns 270dp converted to pixels; the count picker uses it as its width when centring.
        return CommonUtil.dpToPx(context, 270);
    }

    @Override
    public int getRightTextColor() {
        // Always returns -1.
        return -1;
    }

    @Override
    public int getBackgroundColor() {
        // Returns the AnimationRightFade style resource id, not a colour.
        return R.style.AnimationRightFade;
    }

    public void onPopupDismiss() {

    }

    public void onBalanceChanged(long money) {
        // Re-renders the top-up label for the current tab; the label reads balances from
        // AppSettings or the callback at render time.
        GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
        updateFillMoneyText(category);
    }

    @Override
    protected boolean interceptMessage(Message message) {
        // Starts as true, so a null message counts as handled; code 8 is handled whether or not
        // the grid refreshes, and any other code returns false.
        boolean result = true;
        if (message != null) {
            switch (message.what) {
                case 8: {
                    //当前为库存标签时刷新列表
                    GiftCategory category = GiftManager.getInstance().getCategoryByIndex(GiftSelection.getInstance().batchNumber);
                    // The grid is redrawn only when the current tab is the id-256 category; on
                    // other tabs the message is consumed with no redraw.
                    if (category == null || category.getId() != 256) {
                        break;
                    }
                    if (giftAdapter != null) {
                        giftAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                default: {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
