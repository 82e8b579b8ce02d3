/*
 * A Gift that also carries a stock count and a timer that fills a progress percentage for activity
 * gifts. A caller starts the timer, calls run repeatedly to refresh progress, and is notified
 * through OnProgressFullListener when progress reaches 100; by then the timer has already been
 * stopped. checkEnough decides whether count units can be sent, using mCount and GiftManager's
 * stock category. merge refreshes data without turning an activity gift into a plain one.
 */
package com.galmeto.kkcommon.room.gift;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.util.List;

/**
 * 库存礼物对象
 */
@Keep
public class StockGift extends Gift {

    private long mCount;
    private long unvalidCount;
    private long sendPrice;
    private String desc;
    /**
     * Treated as seconds: run and getLastTime compare it with elapsed milliseconds divided by
     * 1000.
     */
    private long interval;

    /**
     * run advances progress only while getToday < maxPerDay and mCount < maxKeep.
     */
    private int maxPerDay;
    private int maxKeep;
    private int getToday;
    private int reset;

    private boolean isActivityGift = false;

    private OnProgressFullListener listener;

    private float progress;//进度
    private boolean isRun = false;
    private long currTime = 0;
    private long startTime = 0;
    private String toast;

    public interface OnProgressFullListener {
        void onProgressFull(int giftId);
    }

    /**
     * Returns true when sending must not go ahead. If count is above mCount, a toast appears when
     * mCount is 0; otherwise a dialog offers mCount plus unit, and confirming invokes callback
     * with no value. If count fits, sending is blocked only when the stock category exists and its
     * list is null, empty or lacks this id; a null category allows it.
     */
    public boolean checkEnough(Context context, int count, ActionCallback callback) {
        boolean s = false;
        if (this.mCount < count) {
            if (this.mCount == 0) {
                CommonUtil.showToast(R.string.kk_stock_gift_not_enough);
            } else {
                String maxNumAndUnit = this.mCount + this.unit;
                new CommonDialog.Builder(context)
                        .setMessage(ResourceUtil.getFormattedString(R.string.kk_stock_gift_send_all, name, maxNumAndUnit))
                        .setPositiveButton(
                                ResourceUtil.getFormattedString(R.string.kk_stock_gift_send_x, maxNumAndUnit),
                                dialog -> callback.invoke()
                        )
                        .build().show();
            }
            s = true;
        } else {
            GiftCategory category = GiftManager.getInstance().getStockCategory();
            if (category != null) {
                List<Gift> gifts = category.getGifts();
                if (gifts == null) {
                    CommonUtil.showToast(R.string.kk_stock_gift_not_enough);
                    s = true;
                } else if (gifts.size() <= 0) {
                    CommonUtil.showToast(R.string.kk_stock_gift_not_enough);
                    s = true;
                } else {
                    boolean isOut = true;
                    for (Gift gift : gifts) {
                        if (gift.getId() == this.id) {
                            isOut = false;
                            break;
                        }
                    }
                    if (isOut) {
                        CommonUtil.showToast(R.string.kk_stock_gift_not_enough);
                        s = true;
                    }
                }
            }
        }
        return s;
    }

    public void setOnProgressFullListener(OnProgressFullListener listener) {
        this.listener = listener;
    }

    public long getGiftCount() {
        return mCount;
    }

    public void setGiftCount(long count) {
        this.mCount = count;
    }

    public long getUnvalidCount() {
        return unvalidCount;
    }

    public void setUnvalidCount(long unvalidCount) {
        this.unvalidCount = unvalidCount;
    }

    public long getSendPrice() {
        return sendPrice;
    }

    public void setSendPrice(long sendPrice) {
        this.sendPrice = sendPrice;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getMaxPerDay() {
        return maxPerDay;
    }

    public void setMaxPerDay(int maxPerDay) {
        this.maxPerDay = maxPerDay;
    }

    public int getMaxKeep() {
        return maxKeep;
    }

    public void setMaxKeep(int maxKeep) {
        this.maxKeep = maxKeep;
    }

    public int getGetToday() {
        return getToday;
    }

    public void setGetToday(int getToday) {
        this.getToday = getToday;
    }

    public int getReset() {
        return reset;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public boolean isActivityGift() {
        return isActivityGift;
    }

    public void setActivityGift(boolean isActivityGift) {
        this.isActivityGift = isActivityGift;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    public long getCurrTime() {
        return currTime;
    }

    public void setCurrTime(long currTime) {
        this.currTime = currTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    @Override
    public String toString() {
        return super.toString() + " , count = " + mCount;
    }

    /**
     * 开始计时,进度从0开始
     */
    public void start() {
        // A second call while running keeps the existing startTime, so the timer is not restarted.
        if (!isRun) {
            isRun = true;
            startTime = System.currentTimeMillis();
            progress = 0;
        }
    }

    /**
     * 停止计时并重置进度
     */
    public void stop() {
        isRun = false;
        startTime = 0;
        progress = 0;
    }

    /**
     * Does nothing unless the gift is running, under both limits and an activity gift. reset 1
     * restarts the timer once and clears the flag.
     */
    public void run() {
        if (isRun && getToday < maxPerDay && mCount < maxKeep) {
            if (isActivityGift) {
                currTime = System.currentTimeMillis();
                if (reset == 1) {
                    startTime = System.currentTimeMillis();
                    progress = 0;
                    reset = 0;
                }
                // Elapsed time is integer-divided into whole seconds first, so progress moves in
                // one-second steps. Example: interval 60 and 30500 ms elapsed gives 30 s, and
                // 100/60*30 = 50. At 60 s progress reaches 100; stop zeroes startTime and
                // progress, then the listener gets the id.
                progress = ((float) 100 / (float) interval) * (float) ((currTime - startTime) / 1000);
                if (progress >= 100) {
                    stop();
                    if (listener != null) {
                        listener.onProgressFull(getId());
                    }
                }
            }
        }
    }

    /**
     * Remaining seconds, clamped at 0, using the currTime stored by the last run, so it does not
     * advance between run calls. Example: interval 60 and 45 s elapsed gives 15.
     */
    public long getLastTime() {
        long time = interval - ((currTime - startTime) / 1000);
        return (time <= 0) ? 0 : time;
    }

    /**
     * Skipped for null, or when this is an activity gift and the incoming one is not.
     * unvalidCount, progress, isRun, startTime, currTime and the listener are kept, so a running
     * timer continues. desc changes only to a non-empty value, and a copied reset of 1 restarts
     * the timer on the next run.
     */
    public void merge(StockGift gift) {
        if (gift != null && !(isActivityGift && !gift.isActivityGift())) {
            super.merge(gift);
            this.mCount = gift.getGiftCount();
            this.sendPrice = gift.getSendPrice();
            if (!TextUtils.isEmpty(gift.getDesc())) {
                this.desc = gift.getDesc();
            }
            this.interval = gift.getInterval();
            this.maxPerDay = gift.getMaxPerDay();
            this.maxKeep = gift.getMaxKeep();
            this.getToday = gift.getGetToday();
            this.reset = gift.getReset();
            this.isActivityGift = gift.isActivityGift();
            this.toast = gift.getToast();
        }
    }

}
