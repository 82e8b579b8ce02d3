/*
 * Drives the gifts of the stock gift category. start() starts each eligible gift with a listener
 * that sends a gift query over the room callback when the gift's progress fills. It then schedules
 * a timer task every 500 ms that advances eligible gifts and notifies the refresh listener. A gift
 * is eligible when it is an activity gift, has been taken today fewer times than its daily
 * maximum, and is held fewer times than its keep maximum. stop() stops the stock gifts and
 * discards the timer; release() also detaches the progress and refresh listeners.
 */
package com.galmeto.meshow.room;

import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StockGiftManager {

    public interface StockRefreshListener {
        void onRefresh();
    }

    private GiftCategory giftRepository;
    private Timer timer;
    private TimerTask timerTask;
    private StockRefreshListener listener;
    private boolean running = false;

    private RoomCallback messageSender;

    /**
     * Invoked by a gift whose progress fills: builds a query for that gift id and sends it as text
     * through the room callback.
     */
    private StockGift.OnProgressFullListener fullListener = new StockGift.OnProgressFullListener() {
        @Override
        public void onProgressFull(int giftId) {
            String msg = SocketMessageBuilder.buildGiftQuery(giftId);
            messageSender.onText(msg);
        }
    };

    public StockGiftManager(RoomCallback sender) {
        this.messageSender = sender;
    }

    public void setListener(StockRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the task only when none exists. stop() nulls it so the next start gets a fresh one,
     * since a cancelled TimerTask cannot be scheduled again.
     */
    private void createTimerTask() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    ArrayList<Gift> gifts = giftRepository.getGifts();
                    if (gifts != null && gifts.size() > 0) {
                        for (int i = 0; i < gifts.size(); i++) {
                            if (gifts.get(i) instanceof StockGift) {
                                StockGift stockGift = (StockGift) gifts.get(i);
                                if (stockGift != null &&
                                        stockGift.getGetToday() < stockGift.getMaxPerDay() &&
                                        stockGift.getGiftCount() < stockGift.getMaxKeep() &&
                                        stockGift.isActivityGift()) {
                                    stockGift.run();
                                }
                            }
                        }
                    }

                    // Read into a local so the null check and the call see the same listener even
                    // if release() clears the field in between.
                    StockRefreshListener currentListener = listener;
                    if (currentListener != null) {
                        currentListener.onRefresh();
                    }
                }
            };
        }
    }

    public void start() {
        // A disabled setting returns before any state changes, so nothing is started or stopped.
        if (AppSettings.getInstance().isStockGiftDisabled()) {
            return;
        }

        giftRepository = GiftManager.getInstance().getStockCategory();
        // With no eligible gift, stop() clears any timer left running from an earlier start.
        if (!hasActivityGift()) {
            stop();
            return;
        }

        // Gifts are started on every call, even while the timer already runs; the running flag
        // only guards scheduling, so one task exists at a time.
        updateGifts(true);
        if (!running && giftRepository != null) {
            running = true;
            if (timer == null) {
                timer = new Timer();
            }
            createTimerTask();
            // Fixed rate with no initial delay: the first tick runs at once, then every 500 ms.
            if (timer != null && timerTask != null)
                timer.scheduleAtFixedRate(timerTask, 0, 500);
        }


    }

    /**
     * Can be called when nothing runs, since each step checks for null. A cancelled Timer cannot
     * schedule again, so it is nulled and start() makes a new one.
     */
    public void stop() {
        running = false;
        updateGifts(false);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Uses the same eligibility test as the timer task and updateGifts; a null repository or an
     * empty list gives false.
     */
    public boolean hasActivityGift() {
        if (giftRepository != null) {
            ArrayList<Gift> gifts = giftRepository.getGifts();
            if (gifts != null && gifts.size() != 0) {
                for (int i = 0; i < gifts.size(); i++) {
                    if (gifts.get(i) instanceof StockGift) {
                        StockGift stockGift = (StockGift) gifts.get(i);
                        if (stockGift != null &&
                                stockGift.getGetToday() < stockGift.getMaxPerDay() &&
                                stockGift.getGiftCount() < stockGift.getMaxKeep() &&
                                stockGift.isActivityGift()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * true starts only eligible gifts and attaches fullListener; false stops every stock gift in
     * the category, eligible or not.
     */
    private void updateGifts(boolean start) {
        if (giftRepository != null) {
            final ArrayList<Gift> gifts = giftRepository.getGifts();
            if (gifts == null || gifts.size() == 0) {
                return;
            }
            for (int i = 0; i < gifts.size(); i++) {
                if (gifts.get(i) instanceof StockGift) {
                    StockGift stockGift = (StockGift) gifts.get(i);
                    if (stockGift != null) {
                        if (start) {
                            if (stockGift.getGetToday() < stockGift.getMaxPerDay() &&
                                    stockGift.getGiftCount() < stockGift.getMaxKeep() &&
                                    stockGift.isActivityGift()) {
                                stockGift.setOnProgressFullListener(fullListener);
                                stockGift.start();
                            }
                        } else {
                            stockGift.stop();
                        }
                    }
                }
            }
        }
    }

    // 释放资源
    public void release() {
        // After stopping, every stock gift drops fullListener so that none can reach messageSender
        // once released.
        stop();

        if (listener != null) {
            listener = null;
        }

        if (giftRepository != null) {
            ArrayList<Gift> gifts = giftRepository.getGifts();
            if (gifts == null || gifts.size() == 0)
                return;
            for (int i = 0; i < gifts.size(); i++) {
                Gift gift = gifts.get(i);
                if (gift instanceof StockGift) {
                    ((StockGift) gift).setOnProgressFullListener(null);
                }
            }
        }
    }


}
