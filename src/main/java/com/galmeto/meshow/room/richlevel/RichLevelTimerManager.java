/*
 * Keeps one countdown per userLevelHistId. Timers start from the bean observable's add events and
 * are cancelled on remove-all or by the owning manager. Each timer ticks every 50 ms and reports
 * through TimerListener. On finishing it removes itself and reports whether it was the last one.
 * Every change to the timer list happens while holding lock.
 */
package com.galmeto.meshow.room.richlevel;

import android.os.CountDownTimer;

import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPanel;
import com.galmeto.meshow.struct.UserUpdateShowPanelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RichLevelTimerManager extends BaseRoomPanel implements Observer {
    private static final String TAG = RichLevelTimerManager.class.getSimpleName();
    private TimerListener listener;

    /**
     * The newest timer is inserted at index 0.
     */
    private List<UserLevelCountDownTimer> timers = new ArrayList<>();

    /**
     * Guards the timer list against changes from the observer thread, the main thread and timer
     * callbacks.
     */
    private Object lock = new Object();

    @Override
    public void update(Observable o, Object arg) {
        Logger.info(TAG, "update o = " + o + " arg = " + arg);
        if (null != o && null != arg && o instanceof RichLevelBeanObservable) {
            RichLevelBeanObservable obs = (RichLevelBeanObservable) o;
            RichLevelBeanObservable.UpdateEvent event = (RichLevelBeanObservable.UpdateEvent) arg;
            switch (event.cmd) {
                case ON_ADD_BEAN:
                    final UserUpdateShowPanelBean.UpdatePanelBean bean = (UserUpdateShowPanelBean.UpdatePanelBean) event.data;
                    if (null != bean) {
                        // Posted so that timers are created and started on the main thread rather
                        // than on the notifying thread.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                addTimer(bean.getUserLevelHistId(), bean.getLeftTime());
                            }
                        });

                    }
                    break;
                case ON_REMOVE_ALL_BEANS:
                    removeAllTimers();
                    break;
                // A single bean's removal falls here, so its timer keeps running until it finishes
                // or remove-all cancels it.
                default:
                    break;
            }
        }
    }

    @Override
    public void onRoomInfo(GiftListInfo giftInfo) {

    }

    public void addTimer(long id, long time) {
        Logger.info(TAG, "addTimer userLevelHistId = " + id + " secInFuture = " + time);
        // An id or time of zero or less is ignored.
        if (id > 0 && time > 0) {
            synchronized (lock) {
                int index = -1;
                // 避免重复启动timer
                for (int i = 0, size = timers.size(); i < size; i++) {
                    if (timers.get(i).userLevelHistId == id) {
                        index = i;
                        break;
                    }
                }
                // An existing timer for the same id is cancelled and replaced, so adding an id
                // again restarts its countdown from the new time.
                if (index >= 0) {
                    timers.remove(index).cancel();
                }
                // Seconds become milliseconds, so a time of 30 gives 30000 ms.
                UserLevelCountDownTimer timer = new UserLevelCountDownTimer(id, time * 1000);
                timers.add(0, timer);
                timer.start();
            }
        }
    }

    public void removeTimer(UserLevelCountDownTimer timer) {
        Logger.info(TAG, "removeTimer timer = " + timer);
        if (null != timer && null != timers) {
            synchronized (lock) {
                // The contains check keeps a timer from being removed or cancelled twice, for
                // example when it finishes after remove-all has already cancelled it.
                if (timers.contains(timer)) {
                    timers.remove(timer);
                    timer.cancel();
                }
            }
        }

    }

    public void removeAllTimers() {
        Logger.info(TAG, "removeAllTimer");
        if (null != timers) {
            synchronized (lock) {
                // The size is taken once and the head is removed on each pass. For example, three
                // timers take three passes, each removing the current first element.
                for (int i = 0, size = timers.size(); i < size; i++) {
                    UserLevelCountDownTimer timer = timers.get(0);
                    timers.remove(timer);
                    timer.cancel();
                }
            }
        }
    }

    private class UserLevelCountDownTimer extends CountDownTimer {

        private long userLevelHistId;

        /**
         * @param millisInFuture    单位是毫秒  在全部是秒的数据前 × 1000
         */
        public UserLevelCountDownTimer(long userLevelHistId, long millisInFuture) {
            // A 50 ms interval means a 30-second timer delivers roughly 600 ticks.
            super(millisInFuture, 50);
            this.userLevelHistId = userLevelHistId;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != listener) {
                listener.onTick(userLevelHistId, millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            removeTimer(this);
            if (null != listener) {
                // lastOne is computed after this timer's removal, so it is true when no other
                // timers remain.
                listener.onFinish(userLevelHistId, timers.size() == 0);
            }
        }
    }

    public interface TimerListener {

        void onTick(long userLevelHistId, long millisUntilFinished);

        void onFinish(long userLevelHistId, boolean lastOne);

    }
}
