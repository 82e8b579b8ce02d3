/*
 * Backs a gift-panel adapter view. It holds a list of Gift objects that updateGifts replaces as a
 * whole, and getView binds each row's thumbnail, corner badge, name, price and count badge, with
 * extra lock, mask and progress rules for StockGift items that depend on the login state. Each row
 * view carries its Gift in a keyed tag, so one shared click listener can route a tap to
 * selectListener, set GiftSelection's current gift, redraw the rows and notify clickListener.
 * During binding, the ids of lit stock gifts are collected in lightGiftIds. clearLightGifts and
 * removeLightGiftsOutside later unset those gifts' light flag and report the ids to
 * scrollListener.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 礼物面板-礼物适配器
 */
public class GiftAdapter extends BaseAdapter {
    private final String logTag = GiftAdapter.class.getSimpleName();
    Context context;
    private List<Gift> gifts;
    private OnGiftClickListener clickListener;
    private BaseGiftPop.GiftSelectListener selectListener;
    private GiftScroller.OnCleanRedIconListener scrollListener;
    /**
     * Ids of StockGift items found lit while binding rows. addLightGift keeps this list free of
     * duplicates, clearLightGifts empties it, and removeLightGiftsOutside trims the ids that are
     * no longer on screen.
     */
    ArrayList<Integer> lightGiftIds;
    private long updateTime;

    public GiftAdapter(Context ctx) {
        context = ctx;
        gifts = new ArrayList<Gift>();
        lightGiftIds = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return null != gifts ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null rather than throwing for an index at or past the end.
        // removeLightGiftsOutside depends on this when its visible range runs past the list.
        if (null == gifts || gifts.size() <= i)
            return null;

        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // An out-of-range index gives id 0; otherwise the id is the gift's own id.
        if (null == gifts || gifts.size() <= i)
            return 0L;

        return gifts.get(i).getId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The first inflation caches the child views in a ViewHolder stored as the plain tag, and
        // a recycled view reuses that holder. The click listener is attached only once per view,
        // because it reads the current gift from a separate keyed tag at click time.
        ViewHolder holder = null;
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.kk_room_pop_gift_item, viewGroup, false);
            holder.root = (RelativeLayout) view.findViewById(R.id.pop_gift_item_root);
            holder.selectImage = (RelativeLayout) view.findViewById(R.id.select_img);
            holder.thumbFrame = (FrameLayout) view.findViewById(R.id.gift_thumb_fl);
            holder.thumb = (ImageView) view.findViewById(R.id.gift_thumb);
            holder.circleThumb = (CircleImageView) view.findViewById(R.id.gift_thumb_circle);
            holder.thumbMask = (ImageView) view.findViewById(R.id.gift_thumb_mask);
            holder.name = (TextView) view.findViewById(R.id.gift_name);
            holder.price = (TextView) view.findViewById(R.id.gift_price);
            holder.cornerMark = (ImageView) view.findViewById(R.id.gift_corner_mark);
            holder.bangCornerMark = (ImageView) view.findViewById(R.id.bang_corner_mark);
            holder.progress = (RoundProgressBar) view.findViewById(R.id.gift_progress);
            holder.circleMask = (TextView) view.findViewById(R.id.gift_thumb_circle_mask);
            holder.redIcon = (ImageView) view.findViewById(R.id.red_icon);
            holder.countIcon = (TextView) view.findViewById(R.id.count_icon);
            view.setOnClickListener(itemClickListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Gift gift = gifts.get(i);
        // This keyed tag is refreshed on every bind so that a recycled view reports the gift it
        // now shows when tapped.
        view.setTag(R.string.kk_room_gift_pop_tag, gift);

        // Resets to the default state before the stock-gift rules run, because a recycled view may
        // still show the progress ring, circle thumbnail, mask or non-clickable state of an
        // earlier gift.
        boolean fetching = false, locked = false;
        holder.progress.setVisibility(View.GONE);
        holder.circleThumb.setVisibility(View.GONE);
        holder.thumb.setVisibility(View.VISIBLE);
        holder.circleMask.setVisibility(View.GONE);
        view.setClickable(true);
        holder.redIcon.setVisibility(View.GONE);
        if (null != gifts.get(i) && gifts.get(i) instanceof StockGift) {
            // 红点默认消失
            // 防止红点已经存在 后面不会消失
            final StockGift stockGift = (StockGift) gifts.get(i);
            if (stockGift.isLight()) {
                holder.redIcon.setVisibility(View.GONE);
                // Only the lit gift's id is recorded here; the red icon stays hidden in both
                // branches.
                addLightGift(stockGift.getId());
            } else {
                holder.redIcon.setVisibility(View.GONE);
            }

            // With zero stock, the gift is locked only when logged out, which makes it
            // non-clickable and shows the mask. The mask text is the "null" activity text when
            // today's count equals a positive daily max (for example 3 of 3). Otherwise it shows
            // the last-time text when lastTime is above 0, and otherwise it is empty.
            if (stockGift.getGiftCount() == 0) {
                locked = true;
                //判断是否登录
                if (AppSettings.getInstance().isLoggedIn()) {
                    locked = false;
                    view.setClickable(true);
                    holder.circleMask.setVisibility(View.GONE);
                } else {
                    view.setClickable(false);
                    holder.circleMask.setVisibility(View.VISIBLE);
                }
                if (stockGift.getGetToday() == stockGift.getMaxPerDay() && stockGift.getGetToday() > 0) {
                    holder.circleMask.setText(context.getString(R.string.kk_room_gift_activity_null));
                } else if (stockGift.getLastTime() > 0) {
                    holder.circleMask.setText(context.getString(R.string.kk_room_gift_activity_last_time, String.valueOf(stockGift.getLastTime())));
                } else {
                    holder.circleMask.setText("");
                }
            } else {
                locked = false;
                view.setClickable(true);
                holder.circleMask.setVisibility(View.GONE);
            }
            //没登录时显示领取进度
            if (stockGift.getGetToday() < stockGift.getMaxPerDay() && stockGift.getGiftCount() < stockGift.getMaxKeep() && stockGift.isActivityGift() && !AppSettings.getInstance().isLoggedIn()) {
                fetching = true;
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress((int) stockGift.getProgress());
            }
            //免费礼物没登录，显示白框
            if (stockGift.isActivityGift() && stockGift.getInterval() == 0 && stockGift.getMaxPerDay() == 0 && stockGift.getGiftCount() == 0 && !TextUtils.isEmpty(stockGift.getToast())) {
                holder.progress.setVisibility(View.GONE);
                fetching = false;
                if (!AppSettings.getInstance().isLoggedIn()) {
                    holder.circleMask.setVisibility(View.VISIBLE);
                    holder.circleMask.setText("");
                    locked = true;
                }
                view.setClickable(true);
            }

        }
        String url = GiftManager.getInstance().getGiftIconUrl(gift.getId());
        Logger.info(logTag, "thumbUrl=" + url);
        // A locked or fetching gift uses the circular thumbnail and hides the square one;
        // otherwise the reverse. Both use the same placeholder and error drawable.
        if (locked || fetching) {
            holder.circleThumb.setVisibility(View.VISIBLE);
            holder.thumb.setVisibility(View.GONE);
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(holder.circleThumb);
        } else {
            holder.circleThumb.setVisibility(View.GONE);
            holder.thumb.setVisibility(View.VISIBLE);
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(holder.thumb);
        }

        String iconUrl = null;
        // A corner badge appears only for a non-zero icon id that GiftManager reports as shown.
        // In-video gifts use bangCornerMark, others use cornerMark, and both are hidden otherwise
        // so that recycled rows lose old badges.
        if (0 != gift.getIcon() && GiftManager.getInstance().isGiftShown(gift.getIcon())) {
            iconUrl = GiftManager.getInstance().getString(gift.getIcon());
        }

        if (null != iconUrl) {
            holder.cornerMark.setVisibility(View.GONE);
            holder.bangCornerMark.setVisibility(View.GONE);
            if(gift.isInVideo()){
                holder.bangCornerMark.setVisibility(View.VISIBLE);
                Glide.with(context).load(iconUrl).asBitmap().into(holder.bangCornerMark);
            }else{
                holder.cornerMark.setVisibility(View.VISIBLE);
                Glide.with(context).load(iconUrl).asBitmap().into(holder.cornerMark);
            }

        } else {
            holder.cornerMark.setVisibility(View.GONE);
            holder.bangCornerMark.setVisibility(View.GONE);
        }

        holder.name.setText(gift.getName());
        gift.getBelong();
        // Because thumbMask is hidden here, the isShown test in the selection check below passes,
        // so the highlight depends only on equality with GiftSelection's current gift.
        holder.thumbMask.setVisibility(View.GONE);

        if (gift instanceof StockGift) {
            StockGift stockGift = (StockGift) gift;
            holder.price.setTextColor(context.getResources().getColor(R.color.kk_66ededed));

            // A logged-in activity gift shows the free label and no count badge. Otherwise, a
            // price of 0 or less shows free, and the badge shows giftCount plus unvalidCount (for
            // example 2 + 1 shows "3"), hidden when the sum is 0 or less.
            if (AppSettings.getInstance().isLoggedIn() && ((StockGift) gift).isActivityGift()) {
                holder.price.setText(context.getString(R.string.kk_room_gift_free));
                holder.countIcon.setVisibility(View.GONE);
            } else {
                holder.price.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                if (gift.getPrice() <= 0) {
                    holder.price.setText(context.getString(R.string.kk_room_gift_free));
                } else {
                    holder.price.setText(formatPrice(gift.getCategoryType(), gift.getGoldCoinFlag(), gift.getPrice()));
                }

                //数量角标
                long giftCount = stockGift.getGiftCount() + stockGift.getUnvalidCount();
                if (giftCount <= 0) {
                    holder.countIcon.setVisibility(View.GONE);
                } else {
                    holder.countIcon.setVisibility(View.VISIBLE);
                    holder.countIcon.setText(String.valueOf(giftCount));
                }
            }

        } else {
            // A non-stock gift never shows a count badge and always goes through formatPrice; a
            // price of 0 gives the plain format with "0".
            holder.countIcon.setVisibility(View.GONE);
            holder.price.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
            holder.price.setText(formatPrice(gift.getCategoryType(), gift.getGoldCoinFlag(), gift.getPrice()));
        }

        // The selected gift gets the highlight background and yellow text. Every other row is
        // reset to a transparent background and grey text, since a recycled view may have been
        // highlighted.
        if (gift.equals(GiftSelection.getInstance().currentGift) && !holder.thumbMask.isShown()) {
            //选中礼物黄色边框
            holder.selectImage.setBackgroundResource(R.drawable.kk_room_pop_gift_select_bg);
            holder.price.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
            holder.name.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
        } else {
            //未选礼物
            holder.selectImage.setBackgroundResource(R.color.transparent);
            if (gift instanceof StockGift) {
                holder.price.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
            } else {
                holder.price.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
            }
            holder.name.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
        }

        view.setFocusable(true);
        return view;
    }

    /**
     * A linear scan that adds the id only if it is absent. Each Integer is unboxed for the
     * comparison with id.
     */
    private void addLightGift(int id) {
        boolean exists = false;
        for (Integer existId : lightGiftIds) {
            if (existId == id) {
                exists = true;
            }
        }
        if (!exists) {
            lightGiftIds.add(id);
        }
    }

    /**
     * The order matters. A forbidden flag of 0 or 1 notifies selectListener, and 1 stops there.
     * The free-activity stock gift (the same condition as in getView) goes to onStockGiftSelected
     * and returns before any selection change. That path calls selectListener without a null
     * check, so it needs setSelectListener to have been called. Every other tap updates the
     * selection, redraws and notifies clickListener.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.info(logTag, "onClick");

            Gift gift = (Gift) view.getTag(R.string.kk_room_gift_pop_tag);

            if (null != gift) {
                if (gift.getIsForbidden() == 0 || gift.getIsForbidden() == 1) {
                    //禁用礼物，或者允许点击的禁用礼物，选中动画提示
                    if (null != selectListener) {
                        selectListener.onGiftSelected(gift);
                    }
                    if (gift.getIsForbidden() == 1) {
                        return;
                    }
                }
                if (null != gift && gift instanceof StockGift) {
                    StockGift stockGift = (StockGift) gift;
                    if (stockGift.isActivityGift() && stockGift.getInterval() == 0 && stockGift.getMaxPerDay() == 0 && stockGift.getGiftCount() == 0 && !TextUtils.isEmpty(stockGift.getToast())) {
                        //免费礼物没登录不能点
                        selectListener.onStockGiftSelected(stockGift);
                        return;
                    }
                }
            }
            Logger.info(logTag, "onClick:" + gift);

            if ("1".equals(gift.getBelong())) {
                GiftSelection.getInstance().onGiftChanged(gift);
            } else {
                GiftSelection.getInstance().onGiftChanged(gift);
            }
            // currentGift is set before notifyDataSetChanged, so the rebind compares every row
            // against the new selection and the highlight moves.
            GiftSelection.getInstance().currentGift = gift;
            // 更新适配器
            notifyDataSetChanged();

            if (null != clickListener) {
                clickListener.onGiftClick(gift);
            }
        }
    };

    public interface OnGiftClickListener {
        void onGiftClick(Gift gift);
    }

    class ViewHolder {
        RelativeLayout root;
        RelativeLayout selectImage;
        FrameLayout thumbFrame;
        ImageView thumb;
        CircleImageView circleThumb;
        ImageView thumbMask;
        TextView name;
        TextView price;
        ImageView cornerMark;
        ImageView bangCornerMark;
        RoundProgressBar progress;
        TextView circleMask;
        ImageView redIcon;
        TextView countIcon;
    }

    // listeners
    public void setClickListener(OnGiftClickListener listener) {
        clickListener = listener;
    }

    public void setSelectListener(BaseGiftPop.GiftSelectListener listener) {
        selectListener = listener;
    }

    public void setScrollListener(GiftScroller.OnCleanRedIconListener listener) {
        scrollListener = listener;
    }

    // update gift list
    public void updateGifts(ArrayList<Gift> giftList, long updateTime) {
        // Copies the given gifts into the adapter's own list and redraws; rebinding refills
        // lightGiftIds with the lit gifts that get bound.
        gifts.clear();
        gifts.addAll(giftList);
        this.updateTime = updateTime;
        notifyDataSetChanged();
    }

    // 清除gift的点亮show
    public void clearLightGifts() {
        // When ids are held, this unsets light on each stock gift whose id is listed, and allClear
        // turns false if any stock gift is still lit. The listener receives the lightGiftIds list
        // object itself, which is emptied right after the call. onRedIconCleaned also fires when
        // no ids were held.
        boolean allClear = true;
        if (lightGiftIds.size() > 0) {
            for (Gift gift : gifts) {
                if (gift instanceof StockGift) {
                    for (int id : lightGiftIds) {
                        if (gift.getId() == id) {
                            gift.setLight(false);
                        }
                    }
                    if (gift.isLight()) {
                        allClear = false;
                    }
                }
            }
            if (null != scrollListener) {
                scrollListener.onRedIconsLit(lightGiftIds);
            }
        }
        lightGiftIds.clear();
        if (allClear && null != scrollListener) {
            scrollListener.onRedIconCleaned();
        }
    }

    // 删除可视区域之外点亮show
    public void removeLightGiftsOutside(int firstPos, int count) {
        // The visible window runs from firstPos to firstPos+count-1; for example, 8 and 4 give
        // rows 8 to 11. The ids are walked from the end because remove(i) is the index overload,
        // and removing from the back leaves the unvisited indexes unchanged. Positions past the
        // list get null from getItem and never match.
        ArrayList<Integer> removeIds = new ArrayList<>();
        int lastPos = firstPos + count - 1;
        for (int i = lightGiftIds.size() - 1; i >= 0; i--) {
            int id = lightGiftIds.get(i);
            boolean exists = false;
            for (int pos = firstPos; pos <= lastPos; pos++) {
                Gift item = (Gift) getItem(pos);
                if (item instanceof StockGift && item.getId() == id) {
                    exists = true;
                }
            }
            if (!exists) {
                lightGiftIds.remove(i);
                removeIds.add(id);
                Gift gift = findGiftById(id);
                if (null != gift) {
                    gift.setLight(false);
                }
            }
        }

        // Ids are removed and unlit even without a listener. The report, the redraw and the
        // cleaned callback happen only when scrollListener is set.
        if (null != scrollListener) {
            if (removeIds.size() > 0) {
                scrollListener.onRedIconsLit(removeIds);
                notifyDataSetChanged();
            }

            if (lightGiftIds.size() == 0) {
                scrollListener.onRedIconCleaned();
            }
        }
    }

    /**
     * A linear search that returns the first gift with the id, or null.
     */
    Gift findGiftById(int id) {
        for (Gift gift : gifts) {
            if (gift.getId() == id) {
                return gift;
            }
        }
        return null;
    }

    /*
	 * 将金额转换为字符串
	 */
    @SuppressLint("StringFormatMatches")
    String formatPrice(int category, int goldFlag, long priceValue) {
        String price = null;
        int priceFormatId = R.string.kk_gift_price_w;
        int pricePlainId = R.string.kk_gift_price;

        if (category == 2) {
            priceFormatId = R.string.kk_gift_diamond_price_w;
            pricePlainId = R.string.kk_gift_diamond_price;
        } else if (goldFlag == 1) {
            priceFormatId = R.string.kk_gift_gold_price_w;
            pricePlainId = R.string.kk_gift_gold_price;
        }
        if (priceValue >= 10000) {
            if (priceValue % 10000 == 0) {
                price = context.getString(priceFormatId,
                        String.valueOf(priceValue / 10000));
            } else if (priceValue == 131400) { //显示为13.14w
                price = context.getString(priceFormatId,
                        String.valueOf(priceValue / 10000f));
            } else {
                String wCoin = String.format(Locale.US, "%.1f",
                        priceValue / 10000f);
                float wCoinF = Float.parseFloat(wCoin);
                if (wCoinF == (int) wCoinF) {//若是 x.0 则去掉后面的 .0
                    price = context.getString(priceFormatId, String.valueOf((int) wCoinF));
                } else {
                    price = context.getString(priceFormatId, wCoin);
                }

            }
        } else {
            price = context.getString(pricePlainId,
                    String.valueOf(priceValue));
        }
        return price;
    }
}
