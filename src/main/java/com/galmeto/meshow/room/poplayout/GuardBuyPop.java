/*
 * Builds and drives a popup panel for buying a guard tier in a room. getBarView inflates the
 * layout once, queues a network request for the guard tiers, and wires two grids: one adapter
 * holds the levels, the other holds the selected level's price periods. Each selection feeds
 * updatePrice, which compares the stored balance with the chosen price and switches the buy button
 * between a top-up action and a purchase. A purchase tap queues a FillMoneyRequest whose response
 * closes the popup through PopHandler, and the active, suspended and purchased flags decide which
 * close callbacks onDismiss fires.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.sns.req.FillMoneyRequest;
import com.galmeto.meshow.room.sns.req.GetGuardInfoReq;
import com.galmeto.meshow.struct.GuardInfo;
import com.galmeto.meshow.struct.GuardPriceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the title-bar content (TitleBar) and as a receiver of room state callbacks; the owner
 * sets the listener and popup window through setListener and setPopupWindow, and every close,
 * top-up, intro and animation step that needs them is skipped while they are null.
 */
public class GuardBuyPop implements TitleBar, VertRoomCallback.StateCallback {

    private Context context;
    private View rootView ;
    private GridView levelGrid;
    private GridView periodGrid;
    private LevelAdapter levelAdapter;
    private PeriodAdapter periodAdapter;
    private PopHandler handler;
    private PopupWindow popupWindow;
    private TextView periodExtraText;
    private TextView priceText;
    private TextView goldView;
    private TextView fillMoneyView;
    private TextView buyButton;
    /**
     * Level index selected when the grid is first built; the constructor clamps negatives, so -1
     * becomes 0.
     */
    private int initialLevel ;
    private long roomId;
    private RoomCallbacks.NameClickCallback listener;
    /**
     * Set by updatePrice when the stored balance is below the selected price; the buy button's
     * click reads it to choose between the top-up flow and a purchase request.
     */
    private boolean needFill;

    /**
     * When false, updatePrice disables the buy button only if the balance already covers the
     * price, so a user who must top up can still tap it to reach the top-up flow.
     */
    private boolean canBuy;
    /**
     * onDismiss reports a close without purchase, and the seat-full dialog closes the popup, only
     * while this is false; recycle clears it.
     */
    private boolean active;
    //被挂起
    private boolean suspended;
    /**
     * Set by a successful purchase response; onDismiss then reports destruction code 1 instead of
     * the close-without-buy callback.
     */
    private boolean purchased = false;

    /**
     * Only stores the arguments and creates the handler; the views and both adapters exist only
     * after getBarView, so refresh must not be called before it.
     */
    public GuardBuyPop(Context ctx,long roomId,int initialLevel,boolean canBuy,boolean active) {
        this.context = ctx;
        this.active = active;
        this.initialLevel = initialLevel < 0? 0 : initialLevel;
        this.roomId = roomId;
        this.canBuy = canBuy;
        handler = new PopHandler(this);
    }

    @Override
    public void onShow() {
        // Restarts the 400 ms timer after which the handler gives the window its right-fade
        // animation; removing any pending message first keeps repeated shows from queuing extra
        // updates.
        if(handler != null) {
            handler.removeMessages(MSG_DELAY_HIDE_POPWINDOW);
            handler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_POPWINDOW, 400);
        }
    }

    @Override
    public void onPause() {
        // Animation style 0 with update makes the window's next transition run without animation.
        if (popupWindow != null) {
            popupWindow.setAnimationStyle(0);
            popupWindow.update();
        }
    }

    public void setListener(RoomCallbacks.NameClickCallback listener) {
        this.listener = listener;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Fetches the guard tiers asynchronously; the callback uses levelAdapter and periodAdapter,
     * which getBarView creates right after queuing this request. Only code 0 is handled: with data
     * it loads the levels and the selected level's prices, updates the extra-days hint and
     * reprices; with no data it shows a failure toast. Any other code is ignored.
     */
    private void requestGuardInfo() {
        TaskQueue.getInstance().add(new GetGuardInfoReq(context, new ResultCallback<GenericParser<GetGuardInfoReq.GuardInfosList>>() {
            @Override
            public void onResult(GenericParser<GetGuardInfoReq.GuardInfosList> parser) throws Exception {
                if(parser.getCode() == 0){
                    if (parser.getData() != null) {
                        List<GuardInfo> infos = parser.getData().guardInfos;
                        // The selection is read before setItems replaces the list, and a selection
                        // at or past the new size gives no price list; e.g. with initialLevel 2
                        // and two tiers, the period grid stays empty and updatePrice finds no
                        // item.
                        GuardInfo current = infos != null && levelAdapter.getSelected() < infos.size() ? infos.get(levelAdapter.getSelected()) : null;
                        levelAdapter.setItems(infos);
                        periodAdapter.setPrices(current != null ? current.getGuardPriceList() : null);
                        updatePeriodExtra();
                        // Runs after setPrices so updatePrice reads the new period list.
                        refresh();
                    } else {
                        CommonUtil.showToast(context, R.string.kk_room_guard_request_fail);
                    }
                }
            }
        }));
    }

    @SuppressLint("InflateParams")
    @Override
    public View getBarView() {

        // Later calls return the cached view, so the request and all listeners are set up once per
        // instance.
        if (rootView != null) {
            return rootView;
        }

        requestGuardInfo();

        Logger.info("RoomGuardBuyPop", "getView init");

        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_guard_buy, null);
        rootView.setFocusable(true);
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, AppEnvironment.statusBarHeight, 0, 0);

        Logger.info("RoomGuardBuyPop", "inflate ok");

        ((TextView) rootView.findViewById(R.id.kk_title_text)).setText(R.string.kk_room_guard_buy_title);
        rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClosePopup();
                }
            }
        });

        // Shared by the intro link and the five feature icons: it drops the window animation
        // before asking the listener to open the intro, and the tap is reported even when no
        // listener is set.
        View.OnClickListener helpClickListerner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    if (popupWindow != null) {
                        popupWindow.setAnimationStyle(0);
                        popupWindow.update();
                    }
                    listener.onGuardIntroClick();
                }
                RemarkReporter.insertNormalPage(context,"5","30508");
            }
        };
        rootView.findViewById(R.id.guard_viewmore).setOnClickListener(helpClickListerner);
        rootView.findViewById(R.id.medal).setOnClickListener(helpClickListerner);
        rootView.findViewById(R.id.seat).setOnClickListener(helpClickListerner);
        rootView.findViewById(R.id.car).setOnClickListener(helpClickListerner);
        rootView.findViewById(R.id.magic).setOnClickListener(helpClickListerner);
        rootView.findViewById(R.id.gold).setOnClickListener(helpClickListerner);
        buyButton = (TextView) rootView.findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // needFill holds the result of the last updatePrice call, so the button acts as a
                // top-up shortcut whenever the balance was short at that point.
                if(needFill){
                    if(listener != null){
                        if (popupWindow != null) {
                            popupWindow.setAnimationStyle(0);
                            popupWindow.update();
                        }
                        listener.onFillMoneyClick();
                    }
                    RemarkReporter.insertNormalPage(context,"305","30509");
                }else {
                    GuardInfo info = (GuardInfo) levelAdapter.getItem(levelAdapter.getSelected());
                    // The period index comes from periodAdapter unchanged; a missing level or
                    // price list gives no price and leads to the failure toast.
                    GuardPriceInfo price = info != null && info.getGuardPriceList() != null?info.getGuardPriceList().get(periodAdapter.getSelected()) : null;
                    // Stealth mode is checked before the price, so a stealth user gets the hint
                    // and the popup closes without any request.
                    if (AppSettings.getInstance().isStealth()) {
                        CommonUtil.showToast(R.string.kk_room_guard_buy_stealth_hint);
                        if (listener != null) {
                            listener.onClosePopup();
                        }
                    } else if(price != null){

                        // Without network nothing is sent and the popup stays open.
                        if(CommonUtil.isNetworkAvailable()){
                            TaskQueue.getInstance().add(new FillMoneyRequest(context, roomId, info.getGuardId(), price.getPeriod(),
                                    response -> {
                                        if (response.isSuccess()) {
                                            // On success the listener is told with the current
                                            // user info, the stored balance is replaced by the
                                            // server's value, purchased is set for onDismiss, and
                                            // the close message is sent at once.
                                            if (listener != null) {
                                                listener.onGuardBought(AppSettings.getInstance().getUserInfo());
                                            }
                                            AppSettings.getInstance().setMoney(response.getData().money);
                                            purchased = true;
                                            if (handler != null) {
                                                handler.removeMessages(MSG_SEAT_FULL_DELAY_DISMISS);
                                                handler.sendEmptyMessage(MSG_SEAT_FULL_DELAY_DISMISS);
                                            }
                                        } else {
                                            // One specific failure code opens the seat-full
                                            // dialog, which leaves closing to its button; any
                                            // other failure closes the popup after 200 ms.
                                            if (response.getCode() == 8210014L) {
                                                showSeatFullDialog();
                                            } else if (handler != null) {
                                                handler.removeMessages(MSG_SEAT_FULL_DELAY_DISMISS);
                                                handler.sendEmptyMessageDelayed(MSG_SEAT_FULL_DELAY_DISMISS, 200);
                                            }
                                        }
                                    }));
                        }

                    } else {
                        CommonUtil.showToast(R.string.kk_room_guard_buy_fail);


                        if (listener != null) {
                            listener.onClosePopup();
                        }
                    }
                }
            }
        });
        periodExtraText = (TextView) rootView.findViewById(R.id.guard_peroid_extra);
        priceText = (TextView) rootView.findViewById(R.id.guard_price_txt);
        goldView = (TextView) rootView.findViewById(R.id.gold);
        fillMoneyView = (TextView) rootView.findViewById(R.id.warn_fill_money);
        // Same top-up path as the buy button in top-up mode, reported with its own code.
        fillMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    if (popupWindow != null) {
                        popupWindow.setAnimationStyle(0);
                        popupWindow.update();
                    }
                    listener.onFillMoneyClick();
                }
                RemarkReporter.insertNormalPage(context,"305","30507");
            }
        });
        levelGrid = (GridView) rootView.findViewById(R.id.guard_level_grid);
        levelAdapter = new LevelAdapter(context);
        // The selection is set before the adapter is attached and before any data arrives; getItem
        // returns null for an index at or past the count, so an early selection does not fail
        // there.
        levelAdapter.setSelected(initialLevel);
        levelGrid.setAdapter(levelAdapter);
        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing level resets the period to 0 before loading the new prices, because the
                // old index may not exist in the new list; e.g. period 3 of a four-period level
                // would read past the end of a two-period level.
                if (levelAdapter.getSelected() != position) {
                    periodAdapter.setSelected(0);
                    GuardInfo info = (GuardInfo) levelAdapter.getItem(position);
                    periodAdapter.setPrices(info != null ? info.getGuardPriceList() : null);
                    levelAdapter.setSelected(position);
                    updatePrice(position, periodAdapter.getSelected());
                    RemarkReporter.insertNormalPage(context,"305", position == 0 ? "30501" : "30502");
                }
            }
        });
        periodGrid = (GridView) rootView.findViewById(R.id.guard_peroid_grid);
        periodAdapter = new PeriodAdapter(context);
        periodGrid.setAdapter(periodAdapter);
        periodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected period does nothing and sends no report.
                if (periodAdapter.getSelected() != position) {
                    periodAdapter.setSelected(position);
                    updatePrice(levelAdapter.getSelected(), position);
                    RemarkReporter.insertNormalPage(context, "305", periodStatCode(position));
                }
            }
        });
        refresh();

        return rootView;
    }

    /**
     * Maps period positions 0 to 3 to report codes; any other position falls back to the code for
     * position 0.
     */
    private String periodStatCode(int periodIndex) {
        String code = "30503";
        switch (periodIndex) {
            case 0:
                code = "30503";
                break;
            case 1 :
                code = "30504";
                break;
            case 2:
                code = "30505";
                break;
            case 3:
                code = "30506";
                break;
        }
        return code;
    }

    /**
     * The handler doubles as a released flag: once recycle sets it to null, refresh no longer
     * reprices.
     */
    public void refresh() {
        if(handler != null) {
            updatePrice(levelAdapter.getSelected(), periodAdapter.getSelected());
        }
    }

    // shows the first period with extra days, searching each level's prices from the end
    private void updatePeriodExtra() {
        // Hidden first so it stays hidden when no price has extra days.
        periodExtraText.setVisibility(View.GONE);
        int levelCount = levelAdapter.getCount();
        for (int i = 0 ; i < levelCount; i++) {
            GuardInfo info = (GuardInfo) levelAdapter.getItem(i);
            List<GuardPriceInfo> infos = info != null ? info.getGuardPriceList() : null;
            // j -- > 0 walks indexes from size-1 down to 0; a null list gives 0 and skips the
            // loop.
            for(int j = infos != null ? infos.size() : 0; j -- > 0;) {
                GuardPriceInfo price = infos.get(j);
                int extraDays = price.getExtraDays();
                if (extraDays > 0) {
                    periodExtraText.setText(context.getString(R.string.kk_room_guard_peroid_extra, price.getPeriod(), extraDays));
                    periodExtraText.setVisibility(View.VISIBLE);
                    // Setting i to levelCount together with break ends both loops at the first
                    // match; e.g. if level 0 has no extra days and level 1's last price has 5,
                    // that price's period and 5 are shown.
                    i = levelCount;
                    break;
                }
            }
        }
    }

    /**
     * Recomputes the top-up state and the button from the stored balance and the selected level
     * and period; when there is no matching price nothing is touched, so needFill and the views
     * keep their last values.
     */
    private void updatePrice(int levelIndex, int periodIndex) {
        long userMoney = AppSettings.getInstance().getMoney();

        GuardInfo info = (GuardInfo) levelAdapter.getItem(levelIndex);
        GuardPriceInfo price = info != null && info.getGuardPriceList() != null?info.getGuardPriceList().get(periodIndex) : null;
        if(price != null){
            // Only level index 1 marks the gold icon as selected.
            goldView.setSelected(levelIndex == 1);

            int priceMoney = price.getNowPrice();

            // Example: balance 500 and price 800 set needFill, show the warning and the top-up
            // text; balance 800 gives the buy text and hides the warning.
            if(userMoney < priceMoney){
                needFill = true;
                fillMoneyView.setVisibility(View.VISIBLE);
                buyButton.setText(R.string.kk_room_guard_fill_money);
            }else {
                needFill = false;
                fillMoneyView.setVisibility(View.GONE);
                buyButton.setText(R.string.kk_room_guard_buy);
            }

            // Example with canBuy false: balance 800 and price 800 disables the button, while
            // balance 500 keeps it enabled as a top-up button.
            if (userMoney >= priceMoney && !canBuy) {
                buyButton.setEnabled(false);
            } else {
                buyButton.setEnabled(true);
            }

            priceText.setText(CommonUtil.formatPrice((long) priceMoney));
        }
    }

    /**
     * Holds the guard levels and the selected index; getCount and getItem go by the cached count
     * set in setItems rather than by items itself.
     */
    class LevelAdapter extends BaseAdapter {

        private Context context;
        private int selectedIndex;
        private List<GuardInfo> items = new ArrayList<>();
        private int count;

        public LevelAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<GuardInfo> infos) {
            items.clear();
            if (infos == null) {
                Logger.info("RoomGuardBuyPop", "append Price Data is null ");
            } else {
                items.addAll(infos);
                count = items.size();
                notifyDataSetChanged();
            }
        }

        /**
         * Redraws the grid so the highlight moves to the new index; the index is not checked
         * against the count.
         */
        public void setSelected(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getSelected() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position < count ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LevelHolder holder ;
            if (convertView == null) {
                holder = new LevelHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_guard_level_item, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.level_txt);
                holder.iconView = (ImageView) convertView.findViewById(R.id.level_icon);
                holder.rootView = convertView.findViewById(R.id.level_item_root);
                convertView.setTag(holder);
            } else {
                holder = (LevelHolder) convertView.getTag();
            }

            if (selectedIndex == position) {
                holder.rootView.setBackgroundResource(R.drawable.kk_button_rect_frame_45_normal);
                holder.nameText.setTextColor(GuardBuyPop.this.context.getResources().getColor(R.color.kk_FFD630));
            } else {
                holder.rootView.setBackgroundResource(R.drawable.kk_button_rect_frame_45_disable);
                holder.nameText.setTextColor(GuardBuyPop.this.context.getResources().getColor(R.color.kk_dedede));
            }
            GuardInfo info = items.get(position);
            holder.nameText.setText(info.getGuardName());
            Glide.with(context.getApplicationContext()).load(info.getGuardSmallIcon())
                    .override((int) (AppEnvironment.screenDensity * 40), (int) (AppEnvironment.screenDensity * 40))
                    .into(holder.iconView);

            return convertView;
        }


        class LevelHolder {
            View rootView;
            TextView nameText;
            ImageView iconView;
        }

    }

    /**
     * Holds the selected level's price periods; setPrices always recomputes count and redraws, so
     * a null list leaves an empty grid.
     */
    class PeriodAdapter extends BaseAdapter {

        private List<GuardPriceInfo> prices = new ArrayList<>();
        private int selectedIndex;
        private int count;
        private Context context;

        public PeriodAdapter(Context context) {
            this.context = context;
        }


        public void setPrices(List<GuardPriceInfo> priceList) {
            prices.clear();
            if (priceList == null) {
                Logger.info("RoomGuardBuyPop", "append Price Data is null ");
            } else {
                prices.addAll(priceList);
            }
            count = prices.size();
            notifyDataSetChanged();
        }

        /**
         * Not checked against the count; callers reset it to 0 when the price list changes.
         */
        public void setSelected(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public int getSelected() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position < count ? prices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PeriodHolder holder ;
            if (convertView == null) {
                holder = new PeriodHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_guard_peroid_item, parent, false);
                holder.periodText = (TextView) convertView.findViewById(R.id.guard_peroid);
                holder.iconView = (ImageView) convertView.findViewById(R.id.peroid_year_icon);
                holder.rootView = convertView.findViewById(R.id.peroid_item_root);
                convertView.setTag(holder);
            } else {
                holder = (PeriodHolder) convertView.getTag();
            }

            if (selectedIndex == position) {
                holder.periodText.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                holder.rootView.setBackgroundResource(R.drawable.kk_button_rect_frame_45_normal);
            } else {
                holder.periodText.setTextColor(context.getResources().getColor(R.color.kk_dedede));
                holder.rootView.setBackgroundResource(R.drawable.kk_button_rect_frame_45_disable);
            }
            GuardPriceInfo info = prices.get(position);
            holder.periodText.setText(context.getString(R.string.kk_room_guard_peroid, info.getPeriod()));
            // Only a period equal to 360 shows the extra icon.
            if (info.getPeriod() == 360) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class PeriodHolder {
            View rootView;
            TextView periodText;
            ImageView iconView;
        }
    }

    @Override
    public int getTitleColor() {
        return android.graphics.Color.WHITE;
    }

    @Override
    public boolean isTitleVisible() {
        return false ;
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getRightTextColor() {
        return android.graphics.Color.WHITE;
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public void recycle() {
        active = false;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * With a listener set, destruction code 3 is always reported first, then code 1 after a
     * purchase, or onCloseWithoutBuy when the popup is neither active nor suspended; a suspended
     * popup without a purchase reports neither.
     */
    public void onDismiss() {
        if (listener != null) {
            listener.onPopupDestroyed(3);
            if (purchased) {
                listener.onPopupDestroyed(1);
            } else if (!active && !suspended) {
                listener.onCloseWithoutBuy();
            }
        }
    }

    /**
     * Marks the popup suspended before asking the listener to close it, so a dismissal that
     * follows skips the close-without-buy callback.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if(listener != null){
            listener.onClosePopup();
        }
    }

    /**
     * The cancel button is hidden and the dialog is cancelable; only the confirm button closes the
     * popup, and only while active is false.
     */
    private void showSeatFullDialog() {
        new CommonDialog.Builder(context)
                .setMessage(R.string.kk_room_guard_seat_full)
                .setPositiveButton(R.string.kk_know, dialog -> {
                    if(listener != null && !active){
                        listener.onClosePopup();
                    }
                })
                .setCancelHidden()
                .setCancelable(true)
                .create()
                .show();
    }


    private static final int MSG_GUARD_BUY_SUCCESS = 1;
    /**
     * Handled by closing the popup through the listener; sent at once after a purchase and after
     * 200 ms after other failures.
     */
    private static final int MSG_SEAT_FULL_DELAY_DISMISS = 2;
    private static final int MSG_DELAY_HIDE_POPWINDOW = 5;

    /**
     * Holds the popup through a weak reference, so a queued message does not keep it in memory;
     * messages that arrive after it is collected are dropped.
     */
    private static class PopHandler extends Handler {

        private WeakReference<GuardBuyPop> activityRef;

        /**
         * Created without a Looper argument, the handler binds to the looper of the thread that
         * builds the popup, and its messages run there.
         */
        public PopHandler(GuardBuyPop activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            GuardBuyPop activity = activityRef.get();
            if(activity != null){
                switch (msg.what){
                    case MSG_GUARD_BUY_SUCCESS:
                        activity.refresh();
                        break;
                    case MSG_SEAT_FULL_DELAY_DISMISS:
                        if (activity.listener != null) {
                            activity.listener.onClosePopup();
                        }
                        break;
                    case MSG_DELAY_HIDE_POPWINDOW:
                        if (activity.popupWindow != null) {
                            // Restores the right-fade style that onPause or a help or top-up tap
                            // cleared.
                            activity.popupWindow.setAnimationStyle(R.style.AnimationRightFade);
                            activity.popupWindow.update();
                        }
                        break;
                }
            }
        }
    }

}
