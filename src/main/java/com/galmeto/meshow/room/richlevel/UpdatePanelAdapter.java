/*
 * Shows a horizontal list of level-up celebration panels, one per UpdatePanelBean. getItemViewType
 * picks the own-user layout with SelfUserViewHolder when the bean's user id matches AppSettings'
 * user id, and OtherUserViewHolder otherwise; both share PanelViewHolder's common label, icon and
 * description binding. Another user's panel opens a nested gift row whose taps go out through
 * SendGiftListener.onSendGift; the own panel opens an amount input reported through onIncrease.
 * Each bean's isOpenPannel flag keeps a panel's expanded state across view recycling, and window
 * attach and detach start or stop the SVGA celebration animation.
 */
package com.galmeto.meshow.room.richlevel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.ActionSheet;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.struct.BaseRoomItem;
import com.galmeto.meshow.room.struct.BlessingItem;
import com.galmeto.meshow.room.struct.GiftItem;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class UpdatePanelAdapter extends RecyclerView.Adapter<UpdatePanelAdapter.PanelViewHolder> {

    private static final String TAG = UpdatePanelAdapter.class.getSimpleName();

    /**
     * Stored by reference in setData, so clearData empties the caller's list too.
     */
    private List<UserUpdateShowPanelBean.UpdatePanelBean> beans;

    /**
     * Both listeners are nulled by clearData, and every handler checks for null first, so taps
     * after clearing do nothing.
     */
    private SendGiftListener sendGiftListener;
    private InputClickListener inputClickListener;

    private PanelLayoutHelper panelLayoutHelper = new PanelLayoutHelper();

    /**
     * Shared animation entity for all panels; while it is null, updateCelebrateAnim shows the
     * static icon instead of the animation.
     */
    private SVGAVideoEntity svgaParser;

    /**
     * Receives blessing and gift sends and own-panel increases; isSendingBlocked gates whether
     * either panel's celebrate button opens its expanded area.
     */
    public interface SendGiftListener {
        void onSendGift(BaseRoomItem gift);

        void onIncrease(long userLevelHistId, long money);

        boolean isSendingBlocked();
    }

    /**
     * Told which level record's amount input was tapped, before focus and the keyboard are
     * requested.
     */
    public interface InputClickListener {
        void onInputClick(long userLevelHistId);
    }


    @Override
    public PanelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPanelHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PanelViewHolder holder, int position) {
        bindPanelHolder(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PanelViewHolder holder) {
        detachHolder(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PanelViewHolder holder) {
        attachHolder(holder);
    }

    /**
     * A null argument is ignored and the current list is kept; otherwise the list itself is kept,
     * not a copy.
     */
    public void setData(List<UserUpdateShowPanelBean.UpdatePanelBean> beans) {
        Logger.info(TAG, "setData beans = " + beans);
        if (beans != null) {
            this.beans = beans;
            notifyDataSetChanged();
        }
    }

    /**
     * Clearing before nulling the listeners refreshes the list while no send or increase callback
     * can fire anymore.
     */
    public void clearData() {
        if (beans != null) {
            beans.clear();
            notifyDataSetChanged();
        }
        inputClickListener = null;
        sendGiftListener = null;
    }


    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    /**
     * Returns 1 for the own user's panel and 0 for others, and 0 for an out-of-range position;
     * createPanelHolder switches on exactly these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (beans != null && position < beans.size()) {
            if (beans.get(position).getUserId() == AppSettings.getInstance().getUserId()) {
                return 1;
            }
        }

        return 0;
    }


    /**
     * Uses the level history id as the item id, with 0 when the position is out of range or there
     * is no list.
     */
    @Override
    public long getItemId(int position) {
        if (beans != null && position < beans.size()) {
            return beans.get(position).getUserLevelHistId();
        } else {
            return 0L;
        }
    }

    /**
     * Only viewType 1 gets the own-user layout; every other value falls through to the other-user
     * layout.
     */
    public PanelViewHolder createPanelHolder(@NonNull ViewGroup parent, int viewType) {

        Logger.info(TAG, "onCreateViewHolder parent = " + parent + " viewType = " + viewType);

        View view;
        PanelViewHolder viewHolder;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_meshow_rich_level_update_panel_mine_layout, parent, false);
            viewHolder = new SelfUserViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_meshow_rich_level_update_panel_other_layout, parent, false);
            viewHolder = new OtherUserViewHolder(view);
        }

        // Width is set once at creation, since it does not depend on position.
        panelLayoutHelper.applyItemWidth(parent, view);
        return viewHolder;
    }

    public void bindPanelHolder(@NonNull PanelViewHolder holder, int position) {
        Logger.info(TAG, "onBindViewHolder holder = " + holder + " position = " + position);
        // Spacing is reapplied on each bind because a recycled view can move between first, middle
        // and last positions; for example position 2 of 3 gains the end edge margin.
        panelLayoutHelper.applySpacing(holder.itemView, position, getItemCount());
        // No null check on beans: a bind only happens when getItemCount was positive, which needs
        // a non-null list.
        holder.bind(beans.get(position));
    }

    /**
     * Stops the celebration animation and any view animation once the panel scrolls off screen.
     */
    public void detachHolder(PanelViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.releaseAnim();
        holder.itemView.clearAnimation();
    }

    /**
     * Re-evaluates the animation on reappearance, because the bean or svgaParser may have changed
     * while the view was detached.
     */
    public void attachHolder(PanelViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.updateCelebrateAnim();
    }

    /**
     * Base holder for both panel types: it looks up the shared views and fills the texts common to
     * both layouts. Subclasses call bind first and then override visibility and texts for their
     * own layout.
     */
    public abstract class PanelViewHolder extends RecyclerView.ViewHolder {

        public final TextView countDownText;
        public final TextView celebrateLabel;
        public final ImageView levelIcon;
        public final ImageView celebrateIcon;
        public final SVGAImageView celebrateAnim;
        public final TextView celebrateMoney;
        public final Button celebrateButton;
        public final TextView celebrateTip;
        public final ImageView faqIcon;
        public final TextView descText1;
        public final TextView descText2;

        /**
         * Last bound bean, null until the first bind; click listeners and updateCelebrateAnim read
         * it, so they always act on the panel currently shown.
         */
        protected UserUpdateShowPanelBean.UpdatePanelBean mPannelBean;

        public PanelViewHolder(@NonNull View itemView) {
            super(itemView);
            countDownText = itemView.findViewById(R.id.tv_count_down);
            celebrateLabel = itemView.findViewById(R.id.tv_celebrate_label);
            levelIcon = itemView.findViewById(R.id.img_user_level);
            celebrateIcon = itemView.findViewById(R.id.tv_open_celebrate_icon);
            celebrateAnim = itemView.findViewById(R.id.tv_open_celebrate_anim_icon);
            celebrateMoney = itemView.findViewById(R.id.tv_celebrate_money);
            celebrateButton = itemView.findViewById(R.id.btn_celebrate);
            celebrateTip = itemView.findViewById(R.id.tv_celebrate_tip);
            faqIcon = itemView.findViewById(R.id.img_faq);
            descText1 = itemView.findViewById(R.id.tv_desc_1);
            descText2 = itemView.findViewById(R.id.tv_desc_2);
        }

        /**
         * Stores the bean first so that later taps and animation updates refer to it, then fills
         * the label (nickname cut to 6 by truncateText), the VIP level icon, the formatted money,
         * the FAQ link and both descriptions.
         */
        public void bind(UserUpdateShowPanelBean.UpdatePanelBean updatePanelBean) {

            mPannelBean = updatePanelBean;

            celebrateLabel.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_label,
                    CommonUtil.truncateText(updatePanelBean.getNickname(), 6))));

            levelIcon.setImageResource(ResourceUtil.getVipIconResId(mPannelBean.getUserLevel()));

            celebrateMoney.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_money, CommonUtil.formatThousands(updatePanelBean.getShowMoney()))));

            // The FAQ tap shows an alert loaded from the celebration description server URL; the
            // listener is replaced on every bind, which is harmless.
            faqIcon.setOnClickListener(v -> RoomUtils.showAlertCancelable(v.getContext(), null, ServerUrl.RICH_LEVEL_UPDATE_CELEBRATE_DESC.getUrl(), false));


            Logger.info(TAG, "ViewHolder  setData mOpenWaitAnimEntity = " + svgaParser);

            // These descriptions can be overwritten by OtherUserViewHolder.bind when
            // getShowMoney() is -1.
            descText1.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_desc_1, CommonUtil.formatThousands(updatePanelBean.getKkShowMoney()))));
            descText2.setText(Html.fromHtml(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_desc_2, updatePanelBean.getGiftRate())));
        }

        /**
         * Stops only a running animation; the drawable is left in place so updateCelebrateAnim can
         * restart it.
         */
        public void releaseAnim() {

            if (celebrateAnim != null && celebrateAnim.isAnimating()) {
                celebrateAnim.stopAnimation();
            }

        }

        /**
         * Does nothing until a bean is bound. Otherwise it toggles between the static icon and the
         * SVGA view. For example, a bean with show money 500 and a loaded entity hides the icon
         * and plays the animation, while a bean with -1 shows the icon and stops and hides the
         * animation view.
         */
        public void updateCelebrateAnim() {

            if (mPannelBean != null) {
                if (mPannelBean.getShowMoney() != -1 && svgaParser != null) {
                    // 有庆祝金额且动画资源可用时播放动画
                    celebrateIcon.setVisibility(View.GONE);
                    celebrateAnim.setVisibility(View.VISIBLE);
                    Drawable drawable = celebrateAnim.getDrawable();
                    // Builds an SVGADrawable only when the view lacks one, so a reattached view
                    // reuses the drawable it already has.
                    if (drawable == null || (!(drawable instanceof SVGADrawable))) {
                        SVGADrawable svgaDrawable = new SVGADrawable(svgaParser);
                        celebrateAnim.setImageDrawable(svgaDrawable);
                    }

                    // Starts only when idle, so repeated attach calls do not restart a running
                    // animation from the beginning.
                    if (!celebrateAnim.isAnimating()) {
                        celebrateAnim.startAnimation();
                    }
                } else {
                    celebrateIcon.setVisibility(View.VISIBLE);
                    if (celebrateAnim.isAnimating()) {
                        celebrateAnim.stopAnimation();
                    }
                    celebrateAnim.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Panel for another user's level-up. The celebrate button opens a gift row whose first entry
     * is a blessing, followed by gifts resolved from the bean's gift ids, and a close button folds
     * the row back.
     */
    public class OtherUserViewHolder extends UpdatePanelAdapter.PanelViewHolder {

        public final View giftLayout;
        public final RecyclerView giftList;

        private GiftListAdapter giftAdapter;


        public OtherUserViewHolder(@NonNull View itemView) {
            super(itemView);

            // The listener reads giftLayout, which is assigned below; this works only because
            // onClick runs after the constructor has finished.
            celebrateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendGiftListener != null && !sendGiftListener.isSendingBlocked()) {
                        giftLayout.setVisibility(View.VISIBLE);
                        celebrateButton.setVisibility(View.INVISIBLE);
                        if (mPannelBean != null) {
                            mPannelBean.isOpenPannel = true;
                        }
                        // Logs the panel-open event through RemarkReporter; this happens only when
                        // the open actually took place.
                        RemarkReporter.insertNormalPageLogged("300", "30040");
                    }
                }
            });

            giftLayout = itemView.findViewById(R.id.other_send_gift_layout);

            // Closing records isOpenPannel false on the bean, so a rebind after recycling shows
            // the button again.
            itemView.findViewById(R.id.other_send_gift_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftLayout.setVisibility(View.GONE);
                    celebrateButton.setVisibility(View.VISIBLE);
                    if (mPannelBean != null) {
                        mPannelBean.isOpenPannel = false;
                    }
                }
            });

            giftList = itemView.findViewById(R.id.send_gift_list);
            // Gift items scroll horizontally inside the horizontal panel.
            giftList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            giftAdapter = new GiftListAdapter();
            giftList.setAdapter(giftAdapter);

        }

        @Override
        public void bind(UserUpdateShowPanelBean.UpdatePanelBean pannelBean) {
            super.bind(pannelBean);

            // Restores the open or closed state from the bean, because the view may have been
            // recycled from a different panel.
            if (pannelBean.isOpenPannel) {
                giftLayout.setVisibility(View.VISIBLE);
                celebrateButton.setVisibility(View.INVISIBLE);
            } else {
                celebrateButton.setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.GONE);
            }

            // A show money of -1 hides the money, swaps in the alternate descriptions and tip, and
            // hides the FAQ icon; for any other value the tip and FAQ icon return.
            if (pannelBean.getShowMoney() == -1) {
                celebrateMoney.setVisibility(View.INVISIBLE);

                descText1.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_under_19_desc_1));
                descText2.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_under_19_desc_2));

                celebrateTip.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_tip_other_1));

                faqIcon.setVisibility(View.GONE);
            } else {
                celebrateMoney.setVisibility(View.VISIBLE);

                celebrateTip.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_tip_other));

                faqIcon.setVisibility(View.VISIBLE);
            }

            // Runs on every bind, so the gift row follows the current bean.
            refreshGifts();
        }

        /**
         * Returns early without touching the adapter when there is no bean, no gift ids or no
         * adapter. Otherwise it builds a new list and hands it to setGifts, which copies it.
         */
        private void refreshGifts() {
            Logger.info(TAG, "setGiftData mPannelBean = " + mPannelBean);
            if (mPannelBean == null || mPannelBean.getGiftIds() == null || mPannelBean.getGiftIds().length == 0
                    || giftAdapter == null) {
                return;
            }

            int[] giftIds = mPannelBean.getGiftIds();

            int count = giftIds.length;

            List<BaseRoomItem> giftList = new ArrayList<>();
            //第一项为祝福
            giftList.add(new BlessingItem(mPannelBean.getUserLevelHistId(), mPannelBean.getUserId(), mPannelBean.getNickname(), mPannelBean.getUserLevel()));

            for (int i = 0; i < count; i++) {

                // Each id is resolved through GiftManager's callback, and the GiftItem is appended
                // to giftList when that callback runs.
                GiftManager.getInstance().getGift(giftIds[i], item -> {
                    giftList.add(new GiftItem(mPannelBean.getUserLevelHistId(), mPannelBean.getUserId(), mPannelBean.getNickname(), mPannelBean.getUserLevel(), item));
                });
            }
            giftAdapter.setGifts(giftList);
        }

        /**
         * Nested adapter that lists the blessing and gift items for one panel and sends the tapped
         * item through the outer adapter's SendGiftListener.
         */
        public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftViewHolder> {

            private List<BaseRoomItem> gifts = new ArrayList<>();


            @Override
            public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createGiftHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
                bindGiftHolder(holder, position);
            }

            /**
             * A null or empty list is ignored and the previous items stay. Otherwise the contents
             * are copied into this adapter's own list before the refresh.
             */
            public void setGifts(List<BaseRoomItem> giftList) {
                Logger.info(TAG, "setGiftData giftList = " + giftList);
                if (giftList == null || giftList.size() == 0) {
                    return;
                }

                Logger.info(TAG, "setGiftData giftList.size() =  " + giftList.size());

                gifts.clear();
                gifts.addAll(giftList);

                notifyDataSetChanged();
            }


            @Override
            public int getItemCount() {
                return gifts.size();
            }

            /**
             * Item id comes from the item itself; this assumes the position is in range.
             */
            @Override
            public long getItemId(int position) {
                return gifts.get(position).getItemId();
            }

            public GiftViewHolder createGiftHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_meshow_rich_level_update_gift_item_layout, parent, false);
                return new GiftViewHolder(view);
            }

            public void bindGiftHolder(@NonNull GiftViewHolder holder, int position) {
                holder.bindGift(gifts.get(position));
            }

            /**
             * Shows one blessing or gift entry; tapping the icon runs the send flow for the entry
             * bound to this holder.
             */
            public class GiftViewHolder extends RecyclerView.ViewHolder {
                public final ImageView giftIcon;
                public final TextView cornerText;
                public final TextView nameText;
                public final TextView priceText;

                /**
                 * Entry from the last bindGift, null before any bind, in which case taps are
                 * ignored.
                 */
                private BaseRoomItem gift;

                public GiftViewHolder(@NonNull View itemView) {
                    super(itemView);
                    giftIcon = itemView.findViewById(R.id.img_gift_icon);
                    cornerText = itemView.findViewById(R.id.tv_gift_corner_icon);
                    nameText = itemView.findViewById(R.id.tv_gift_name);
                    priceText = itemView.findViewById(R.id.tv_gift_price);

                    giftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSendGiftDialog(v.getContext());
                        }
                    });
                }

                /**
                 * Blessings require phone binding first, then respect a per-item send count. Gifts
                 * may go through a confirmation ActionSheet. Each successful send calls onSendGift
                 * and shows the same success toast.
                 */
                private void showSendGiftDialog(Context context) {
                    if (context == null || gift == null) {
                        return;
                    }
                    //送祝福
                    if (gift instanceof BlessingItem) {

                        if (CommonUtil.needsPhoneBinding()) {
                            CommonUtil.showNeedBindPhoneDialog(context, R.string.kk_chat_bind_phone_hint);
                        } else {
                            if (sendGiftListener != null) {
                                // The counter lives on this BlessingItem instance, and
                                // refreshGifts builds a new one on every bind, so a rebind starts
                                // a fresh count.
                                if (((BlessingItem) gift).sendCount >= 3) {
                                    //最多送3次
                                    CommonUtil.showToast(R.string.kk_meshow_rich_level_update_send_blessing_limit_tip);
                                } else {
                                    // The count goes up only after the listener has been called,
                                    // so when the listener is null no send is counted.
                                    sendGiftListener.onSendGift(gift);
                                    CommonUtil.showToast(R.string.kk_meshow_rich_level_update_send_blessing_success_tip);
                                    ((BlessingItem) gift).sendCount++;
                                }

                            }
                        }
                    } else {
                        // When the confirmation setting is on, a sheet offers two confirm items
                        // and a cancel; cancel sends nothing.
                        if (AppSettings.getInstance().getShowRichLevelUpdateSendGiftTip()) {
                            final ActionSheet actionSheet = new ActionSheet(context);
                            actionSheet.setTitle(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_check_send_gift_tip, gift.getIcon()), CommonUtil.dpToPx(20.0F)).addItem(R.string.kk_meshow_user_level_update_celebrate_check_send_gift_item_yes_1, R.color.kk_standard_pink, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (sendGiftListener != null) {
                                        sendGiftListener.onSendGift(gift);
                                        CommonUtil.showToast(R.string.kk_meshow_rich_level_update_send_blessing_success_tip);
                                    }
                                    actionSheet.dismiss();
                                }
                            }, R.id.rich_level_check_send_gift_item_yes_1)
                                    .addItem(R.string.kk_meshow_user_level_update_celebrate_check_send_gift_item_yes_2, R.color.kk_standard_pink, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (sendGiftListener != null) {
                                                sendGiftListener.onSendGift(gift);
                                                CommonUtil.showToast(R.string.kk_meshow_rich_level_update_send_blessing_success_tip);
                                            }

                                            // Only the second confirm item also turns the setting
                                            // off, so later gift taps skip the sheet and send
                                            // immediately.
                                            AppSettings.getInstance().setShowRichLevelUpdateSendGiftTip(false);
                                            actionSheet.dismiss();
                                        }
                                    }, R.id.rich_level_check_send_gift_item_yes_2)
                                    .setCancelText(ResourceUtil.getFormattedString(R.string.kk_meshow_rich_level_update_send_gift_no)).show();
                        } else {
                            // Direct send once the confirmation setting is off.
                            if (sendGiftListener != null) {
                                sendGiftListener.onSendGift(gift);
                                CommonUtil.showToast(R.string.kk_meshow_rich_level_update_send_blessing_success_tip);
                            }
                        }
                    }
                }

                /**
                 * A null entry leaves the holder showing its previous content. For a GiftItem,
                 * getTitle() is loaded as the image source and getIcon() is shown in the price
                 * field. A BlessingItem uses a local drawable resource instead. Each type sets its
                 * own corner label and background.
                 */
                public void bindGift(BaseRoomItem gift) {
                    if (gift == null) {
                        return;
                    }

                    this.gift = gift;

                    if (gift instanceof GiftItem) {

                        Glide.with(CommonUtil.getAppContext()).load(gift.getTitle()).asBitmap().placeholder(R.drawable.kk_combo_default_gift).into(giftIcon);
                        nameText.setText(gift.getSubtitle());
                        priceText.setText(gift.getIcon());
                        cornerText.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_rich_level_update_gift_corner_gift));
                        cornerText.setBackgroundResource(R.drawable.kk_meshow_rich_level_update_gift_corner_gift_bg);
                    } else if (gift instanceof BlessingItem) {

                        giftIcon.setImageResource(((BlessingItem) gift).getIconResId());
                        nameText.setText(gift.getSubtitle());
                        priceText.setText(gift.getIcon());
                        cornerText.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_rich_level_update_gift_corner_blessing));
                        cornerText.setBackgroundResource(R.drawable.kk_meshow_rich_level_update_gift_corner_belssing_bg);
                    }
                }
            }

        }

    }

    /**
     * Panel for the current user's own level-up. The celebrate button opens an amount input, and a
     * valid amount goes out through onIncrease; an amount above the CommonSetting limit opens a
     * top-up dialog instead.
     */
    public class SelfUserViewHolder extends UpdatePanelAdapter.PanelViewHolder {

        public final View increaseLayout;
        public final EditText increaseInput;
        public final Button increaseButton;


        public SelfUserViewHolder(@NonNull View itemView) {
            super(itemView);

            // The own-user button label is set once here, since bind never changes it.
            celebrateButton.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_btn_mine));

            celebrateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the input only when a listener exists and sending is not blocked, then
                    // records the open state on the bean.
                    if (sendGiftListener != null && !sendGiftListener.isSendingBlocked()) {
                        celebrateButton.setVisibility(View.INVISIBLE);
                        increaseLayout.setVisibility(View.VISIBLE);

                        if (mPannelBean != null) {
                            mPannelBean.isOpenPannel = true;
                        }
                        hideKeyboard();
                        RemarkReporter.insertNormalPageLogged("300", "30038");
                    }

                }
            });


            // Assigned after the celebrate listener is set; that listener reads this field only
            // when a tap happens later.
            increaseLayout = itemView.findViewById(R.id.my_increate_layout);
            itemView.findViewById(R.id.img_increase_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseLayout.setVisibility(View.GONE);
                    celebrateButton.setVisibility(View.VISIBLE);
                    if (mPannelBean != null) {
                        mPannelBean.isOpenPannel = false;
                    }
                    hideKeyboard();
                }
            });


            increaseInput = itemView.findViewById(R.id.et_increase_input);

            // Tapping the input reports the record id, then makes the field focusable and, in a
            // posted task that runs after the current click handling, takes focus and toggles the
            // soft keyboard.
            increaseInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputClickListener != null && mPannelBean != null) {
                        inputClickListener.onInputClick(mPannelBean.getUserLevelHistId());
                        increaseInput.setFocusableInTouchMode(true);
                        increaseInput.post(() -> {
                            increaseInput.requestFocus();
                            CommonUtil.toggleSoftInputWithAppContext(increaseInput.getContext());
                        });
                    }
                }
            });

            // Keeps the increase button enabled only while the input has text; only
            // afterTextChanged does any work.
            increaseInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(increaseInput.getText().toString())) {
                        increaseButton.setEnabled(true);
                    } else {
                        increaseButton.setEnabled(false);
                    }
                }
            });

            // Losing focus makes the field non-focusable again and hides the keyboard, so focus
            // can only return through the click path above.
            increaseInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        increaseInput.setFocusableInTouchMode(false);
                        hideKeyboard();
                    }
                }
            });

            increaseButton = itemView.findViewById(R.id.btn_increase);

            // Long.valueOf throws NumberFormatException for text that is not a whole number within
            // long range.
            increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String increaseMoney = increaseInput.getText().toString();

                    Logger.info(TAG, "btn_increase click increaseMoney = " + increaseMoney + " mPannelBean = " + mPannelBean);

                    if (!TextUtils.isEmpty(increaseMoney) && mPannelBean != null) {
                        long money = Long.valueOf(increaseMoney);

                        // An amount above CommonSetting's getActorStartTime() value opens the
                        // top-up dialog and returns early, so no increase is sent and the keyboard
                        // stays as it is. For example, 500 against 300 opens the dialog.
                        if (money > CommonSetting.getInstance().getActorStartTime()) {
                            showInsufficientMoneyDialog(v.getContext());
                            return;
                        }

                        if (sendGiftListener != null) {
                            sendGiftListener.onIncrease(mPannelBean.getUserLevelHistId(), money);
                            RemarkReporter.insertNormalPageLogged("300", "30039");
                        }

                    }
                    // Reached for empty input and after a send, but not after the dialog path.
                    hideKeyboard();
                }
            });
        }

        /**
         * The positive button sets tag 226 on CommonSetting before opening the payment methods
         * screen.
         */
        private void showInsufficientMoneyDialog(Context context) {
            if (context == null) {
                return;
            }

            new CommonDialog.Builder(context).setMessage(R.string.kk_not_enough_money)
                    .setPositiveButton(R.string.kk_give_money, (dailog) -> {
                        CommonSetting.getInstance().setTagP("226");
                        CommonUtil.openPaymentMethods(context);
                    }).create().show();
        }

        private void hideKeyboard() {
            if (increaseInput != null) {
                CommonUtil.hideSoftInput(increaseInput.getContext(), increaseInput);
            }
        }

        /**
         * Restores the open state like the other-user panel. The tip text and FAQ icon here do not
         * depend on show money, so a recycled other-user state cannot leave the FAQ icon hidden.
         */
        @Override
        public void bind(UserUpdateShowPanelBean.UpdatePanelBean pannelBean) {
            super.bind(pannelBean);

            if (pannelBean.isOpenPannel) {
                increaseLayout.setVisibility(View.VISIBLE);
                celebrateButton.setVisibility(View.INVISIBLE);
            } else {
                celebrateButton.setVisibility(View.VISIBLE);
                increaseLayout.setVisibility(View.GONE);
            }

            celebrateTip.setText(ResourceUtil.getFormattedString(R.string.kk_meshow_user_level_update_celebrate_tip_mine));

            faqIcon.setVisibility(View.VISIBLE);
        }
    }
}
