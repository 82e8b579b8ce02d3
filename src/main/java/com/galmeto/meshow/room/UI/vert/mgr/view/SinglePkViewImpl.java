/*
 * Drives the single PK overlay of a room. SinglePkViewImpl receives PK events (start, countdown,
 * random, sprint and final-stage tasks, prop rankings, result) and forwards them to SinglePkPanel,
 * which shows or hides sub-views found in one root layout. A PkTimerManager ticks every 100 ms on
 * a java.util.Timer thread. Each TimerItem registered on it turns those ticks into a seconds
 * countdown or a 0–100 percent, and its listener posts the update back to a view. SinglePkViewImpl
 * keeps pkTimerId for the countdown and taskTimerId for the one task progress bar, and
 * SkillBottomView keeps four ids for prop effect rings on the same manager. ensureTimer replaces a
 * stopped manager the next time showPkInfo runs with no countdown registered.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleCoverProgress;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.SinglePkInfo;
import com.galmeto.meshow.struct.SinglePkResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class SinglePkViewImpl implements SinglePkView {
    SinglePkPanel panel;
    PkTimerManager timerManager;

    /**
     * Id of the countdown item in timerManager, with 0 meaning none. Real ids start at 2, so 0
     * never matches a registered item.
     */
    private int pkTimerId = 0;
    /**
     * Id of the single task progress item that the random, sprint and final-stage bars share, with
     * 0 meaning none. It is not reset when the item finishes on its own. Only clearTaskTimer,
     * stopPkTimer or ensureTimer set it back to 0, and while it is non-zero the show*Task methods
     * register nothing new.
     */
    private int taskTimerId = 0;

    public SinglePkViewImpl(View ui,
                         ActionCallback closeCallback,
                         ValueConsumer<SinglePkResult> resultCallback, ActionCallback callback) {
        // stopPkTimer is passed in as the panel's timeout callback, so showing a result through
        // scheduleHide also stops the countdown and its manager.
        panel = SinglePkPanel.create(ui, closeCallback, resultCallback, ()-> stopPkTimer(), callback);
        // pkTimerId is still 0 and timerManager is null here, so this call builds and starts the
        // first manager.
        ensureTimer();
    }

    @Override
    public void onPkReset() {
        // Stops the countdown before hiding. hide() also cancels any pending delayed hide and
        // releases the sub-views.
        stopPkTimer();
        panel.hide();
    }

    @Override
    public void showPkInfo(SinglePkInfo pkInfo) {
        panel.showPk(pkInfo);
        // After stopPkTimer has set pkTimerId to 0, this swaps the stopped manager for a running
        // one before the countdown is added.
        ensureTimer();

        // Only one countdown is registered per manager. Later calls while it runs only refresh the
        // panel text and scores.
        if (pkTimerId <= 0) {
            // ofTick with start 0 and offset 0 reports once per second, and offset is the number
            // of whole seconds since the first tick. Example: getPkLeftTime 90000 gives 90, so
            // after 30 s the label shows 60 (01:00) and at 90 s the callback stops the timer. The
            // lambda keeps this call's pkInfo, so later showPkInfo calls do not move the countdown
            // base.
            pkTimerId = timerManager.addTimerItem(PkTimerManager.TimerItem.ofTick(0, 0, pkInfo.getPkLeftTime() / 1000,
                    (offset) -> {
                        // 计时器
                        panel.normalView.updateTime(pkInfo.getPkLeftTime() / 1000 - offset);

                        if (pkInfo.getPkLeftTime() / 1000 - offset <= 0) {
                            stopPkTimer();
                        }
                    }));
        }
    }

    /**
     * Acts only when no countdown is registered. It then discards the old manager and starts a new
     * one, so the new countdown's tick counter starts from zero and no old items remain.
     */
    private void ensureTimer() {
        if (pkTimerId == 0) {
            if (timerManager != null) {
                // stop() clears every item, the task item included.
                timerManager.stop();
                // The task item died with the old manager, so its id must not block the next
                // show*Task call.
                taskTimerId = 0;
            }
            timerManager = new PkTimerManager();
            timerManager.start();
        }
    }

    /**
     * Stops the whole manager, not only the countdown, so task and effect items on it stop ticking
     * as well. The stopped manager stays in timerManager until ensureTimer replaces it. When the
     * countdown reaches 0, this runs on the timer thread from inside onTick.
     */
    private void stopPkTimer() {
        if (pkTimerId >= 0) {
            if (timerManager != null) {
                timerManager.removeItem(pkTimerId);
                timerManager.stop();
            }

            pkTimerId = 0;
            taskTimerId = 0;
        }
    }

    @Override
    public void updatePkInfo(SinglePkInfo pkInfo) {
        // Refreshes the countdown and scores first, then the random task view and its bar.
        showPkInfo(pkInfo);
        showRandomTask(pkInfo.getRandomTaskDTO());
    }

    @Override
    public void showRandomTask(SinglePkInfo.RandomTaskDTOBean runningTask) {
        panel.showRandomTask(runningTask);
        // Adds a bar only when the task slot is free. A running bar keeps the timing it was
        // created with.
        if (taskTimerId <= 0) {
            int total = runningTask.getRandomTaskTime();
            int leftTime = runningTask.getRandomTaskLeftTime();
            // Elapsed task time in ms. For example, total 30000 and left 20000 give current 10000.
            int current = total - leftTime;
            // Reports every 200 ms. With the numbers above, offset is 10 and total is 30. Because
            // offset > 0, the start delay is ignored, and the bar starts near 33 % and reaches 100
            // % 20 s later. When nothing has elapsed, the bar first waits getRandomTaskStartTime /
            // 1000 seconds.
            taskTimerId = timerManager.addTimerItem(PkTimerManager.TimerItem.ofPercent(200, runningTask.getRandomTaskStartTime() / 1000,
                    current / 1000, total / 1000,
                    (progress) -> panel.setRandomProgress(progress)));
        }
    }

    @Override
    public void updateRandomTask(SinglePkInfo.RandomTaskDTOBean runningTask) {
        // Only refreshes the running text and gift. The task bar is left untouched.
        panel.taskView.showRandomRunning(runningTask);
    }

    @Override
    public void setPkRunning(boolean running) {
        // Removes the task bar first. clearTaskTimer passes 0 to setRandomProgress, which hides
        // the bar.
        clearTaskTimer();
        panel.setSprintFinished(running);
    }

    @Override
    public void onPkEnd(SinglePkInfo singlePkInfo) {
        // Only refreshes the scores. Timers and layout stay as they are.
        panel.normalView.updateScore(singlePkInfo);
    }

    @Override
    public void onPkStart(SinglePkInfo singlePkInfo) {
        showPkInfo(singlePkInfo);
        // showPkInfo runs first so a live manager exists before the sprint bar is added.
        showSprintTask(singlePkInfo.getSprintTaskDTO());
    }

    @Override
    public void showSprintTask(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
        panel.showSprintTask(sprintTaskDTO);

        // Follows the same slot and offset rules as showRandomTask, and drives the same progress
        // bar.
        if (taskTimerId <= 0) {
            int total = sprintTaskDTO.getSprintTaskTime();
            int leftTime = sprintTaskDTO.getSprintTaskLeftTime();
            int current = total - leftTime;
            taskTimerId = timerManager.addTimerItem(PkTimerManager.TimerItem.ofPercent(200, sprintTaskDTO.getSprintTaskStartTime() / 1000,
                    current / 1000, total / 1000,
                    (progress) -> panel.setRandomProgress(progress)));
        }
    }

    @Override
    public void updateSprintTask(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
        // Text refresh only. The sprint bar keeps its timing.
        panel.taskView.showSprintTaskRunning(sprintTaskDTO);
    }

    @Override
    public void showSprintResult(SinglePkInfo.SprintResultInfo result) {
        // The bar is cleared before the result shows, which also frees the slot for the final
        // stage.
        clearTaskTimer();
        panel.taskView.showResult(result);
    }

    /**
     * With taskTimerId at 0 the remove finds nothing, because ids start at 2. It relies on
     * timerManager, which the constructor always sets.
     */
    private void clearTaskTimer() {
        timerManager.removeItem(taskTimerId);
        taskTimerId = 0;
        panel.setRandomProgress(0f);
    }

    @Override
    public void onPkProgress(SinglePkInfo singlePkInfo) {
        showPkInfo(singlePkInfo);
        // Shows the final-stage layout first. The layout either posts the switch to running or
        // switches at once.
        showFinalTime(singlePkInfo.getFinalTimeDTO());

        // A positive elapsed final time means the stage has already begun, so the running view and
        // its kill bar are set up immediately instead of waiting for the delayed switch.
        if (singlePkInfo.getFinalTimeDTO().getFinalTimeTime() - singlePkInfo.getFinalTimeDTO().getFinalTimeLeftTime() > 0) {
            updateFinalTime(singlePkInfo.getFinalTimeDTO());
        }
    }

    @Override
    public void showFinalTime(SinglePkInfo.FinalTimeDTOBean finalTime) {
        panel.showFinalTask(finalTime);
    }

    @Override
    public void updateFinalTime(SinglePkInfo.FinalTimeDTOBean finalTime) {
        // The running text is refreshed whether or not a kill state is active.
        panel.taskView.showFinalRunning(finalTime);

        // Any earlier task bar gives up the single slot so the kill bar can replace it.
        if (taskTimerId > 0) {
            clearTaskTimer();
        }

        // Kill and s-kill states use different total times but the same left time, and both start
        // at once (start 0) with offset = elapsed seconds. Example: total 15000 and left 5000 give
        // current 10000, so the bar starts near 67 % and completes in 5 s. Any other state leaves
        // the bar hidden after the clear.
        if (finalTime.isKilling() || finalTime.isBeingKilled()) {
            int total = finalTime.getFinalStateTime();
            int leftTime = finalTime.getFinalTimeStateLeftTime();
            int current = total - leftTime;
            Logger.debug("hsw", "final kill total=" + total + ",current=" + current);
            taskTimerId = timerManager.addTimerItem(PkTimerManager.TimerItem.ofPercent(200, 0,
                    current / 1000, total / 1000,
                    (progress) -> panel.setRandomProgress(progress)));
        } else if (finalTime.isSKilling() || finalTime.isBeingSKilled()) {
            int total = finalTime.getSeckillStateTime();
            int leftTime = finalTime.getFinalTimeStateLeftTime();
            int current = total - leftTime;
            Logger.debug("hsw", "final kill s total=" + total + ",current=" + current);
            taskTimerId = timerManager.addTimerItem(PkTimerManager.TimerItem.ofPercent(200, 0,
                    current / 1000, total / 1000,
                    (progress) -> panel.setRandomProgress(progress)));
        }
    }

    @Override
    public void setPkState(int state) {
        // Clears the task bar before showFinal swaps the layout to the result text for the state.
        clearTaskTimer();
        panel.showFinal(state);
    }

    @Override
    public void showPkUser(RoomItem gift, boolean isMine) {
        panel.propView.showProp(gift, isMine);
    }

    @Override
    public void showPkRanking(ArrayList<PagedItems> entryList, Long roomId) {
        // Drops entries whose current.updatedAt is under 500, removing them from the caller's list
        // in place, before either view sees them. startEffect reads updatedAt in milliseconds the
        // same way.
        if (entryList != null) {
            Iterator iter = entryList.iterator();
            while (iter.hasNext()) {
                PagedItems entry = (PagedItems) iter.next();
                if (entry.current.updatedAt < 500) {
                    iter.remove();
                }
            }
        }

        panel.smogView.update(entryList, roomId);
        // Effect rings are registered on the same manager as the countdown, so stopPkTimer also
        // stops them.
        panel.bottomView.updateEffects(entryList, timerManager, roomId);
    }

    @Override
    public void showPkResult(SinglePkResult result) {
        // Stops the countdown before the result layout shows. The result view then queues the
        // delayed hide.
        stopPkTimer();

        panel.showResult(result);
    }

    /**
     * Runs TimerItems off a 100 ms java.util.Timer. Every method that touches items is
     * synchronized on the manager, because onTick runs on the timer thread while adds, removes and
     * lookups can come from other threads.
     */
    static class PkTimerManager {
        Timer timer;
        SparseArray<TimerItem> items;
        /**
         * Count of 100 ms ticks since start(). On its first tick, each item converts its seconds
         * into absolute values of this counter.
         */
        int tick = 0;
        /**
         * Starts at 1 and is incremented before use, so the first id handed out is 2 and 0 can
         * mean "no item" to callers.
         */
        AtomicInteger idGenerator = new AtomicInteger(1);

        /**
         * Creates the SparseArray on first use and stamps the item with its id, which onTick needs
         * to remove it later.
         */
        public synchronized int addTimerItem(TimerItem item) {
            int id = idGenerator.incrementAndGet();
            if (items == null) {
                items = new SparseArray<>();
            }

            item.itemId = id;
            items.put(id, item);
            Logger.debug("hsw", "single pk timer item init id=" + item.itemId + ",start=" + item.startTick + ",end=" + item.endTick + ",current=" + item.offset);
            return id;
        }

        /**
         * False for id 0, for items finished and removed by onTick, for removed items, and for
         * every item after stop() cleared the array.
         */
        public synchronized boolean hasItem(int id) {
            return items != null && items.get(id) != null;
        }

        public synchronized void removeItem(int itemId) {
            CloseUtil.ifNotNull(items, (x) -> x.remove(itemId));
        }

        public synchronized void onTick() {
            // The counter advances even with no items, so items added later line up with the same
            // clock.
            tick++;

            if (items == null || items.size() == 0) {
                return;
            }

            int size = items.size();
            if (size > 0) {
                // Walking from the last index down keeps the indices still to be visited valid
                // when an entry is removed.
                for (int i = size - 1; i >= 0; i--) {
                    TimerItem item = items.valueAt(i);
                    // A finished item is removed here. This is how hasItem and isIdle learn that
                    // an effect or bar has ended.
                    if (item.tick(tick)) {
                        items.remove(item.itemId);
                    }
                }
            }
        }

        /**
         * The first call schedules onTick every 100 ms, starting immediately. Later calls on the
         * same manager do nothing.
         */
        public void start() {
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        onTick();
                    }
                }, 0, 100);
            }
        }

        /**
         * Items are cleared before the cancel. timer is not nulled, so start() cannot restart a
         * stopped manager; SinglePkViewImpl gets a fresh one through ensureTimer.
         */
        public synchronized void stop() {
            if (timer != null) {
                if (items != null) {
                    items.clear();
                }
                timer.cancel();
            }
        }

        /**
         * Turns absolute ticks into periodic callbacks. percentMode reports progress through a
         * span, and tick mode reports elapsed intervals.
         */
        static class TimerItem {
            public int itemId;
            boolean percentMode = false;
            /**
             * Reporting period in ms. It is divided by 100 to get ticks, so values under 100 make
             * the modulo divisor 0.
             */
            int intervalMillis = 1000;
            boolean started = false;
            /**
             * startTick and endTick hold seconds until the first tick() call, and absolute tick
             * numbers after it.
             */
            int startTick;
            int endTick;
            ValueConsumer<Float> listener;
            /**
             * Seconds of the span that had already passed when the item was created.
             */
            private final int offset;

            public TimerItem(boolean percentMode,
                             int startTick, int offset, int totalTick,
                             ValueConsumer<Float> listener) {
                // Uses a 1000 ms reporting period, which is once every 10 ticks.
                this(percentMode, 1000, startTick, offset, totalTick, listener);
            }

            public TimerItem(boolean percentMode,
                             int intervalMillis, int startTick, int offset, int totalTick,
                             ValueConsumer<Float> listener) {
                // A positive offset means the span is already under way, so the start delay is
                // dropped. endTick becomes the remaining seconds. For example, start 5, offset 2
                // and total 10 give startTick 0 and endTick 8.
                this.startTick = offset > 0 ? 0 : startTick;
                this.endTick = this.startTick + totalTick - offset;
                this.listener = listener;
                this.offset = offset;
                this.percentMode = percentMode;
                this.intervalMillis = intervalMillis;
            }

            public static TimerItem ofPercent(int intervalMillis, int startTick, int offset, int totalTick,
                                              ValueConsumer<Float> listener) {
                return new TimerItem(true, intervalMillis, startTick, offset, totalTick, listener);
            }

            public static TimerItem ofTick(int startTick, int offset, int totalTick,
                                           ValueConsumer<Integer> listener) {
                // The wrapper truncates the Float to an int, so the listener gets whole interval
                // counts.
                return new TimerItem(false, startTick, offset, totalTick, (v) -> listener.accept(v.intValue()));
            }

            /**
             * Returns true when the item has finished and the manager should remove it.
             */
            public boolean tick(Integer tickNow) {
                boolean finished = false;
                if (started) {
                    // Reports only on multiples of the interval: every 2 ticks for 200 ms, every
                    // tick for 100 ms, every 10 ticks for 1000 ms.
                    if (tickNow >= startTick && (tickNow - startTick) % (intervalMillis / 100) == 0) {
                        if (percentMode) {
                            // lastTickMillis is static and shared by every item, and it only feeds
                            // the debug log.
                            if (lastTickMillis > 0) {
                                Logger.debug("hsw", "single pk tick=" + (System.currentTimeMillis() - lastTickMillis));
                                lastTickMillis = System.currentTimeMillis();
                            }

                            // Counts the elapsed offset as part of the span. The offset-2,
                            // total-10 item above, first seen at tick T, gets startTick T-20 and
                            // endTick T+80. With a 100 ms interval it reports 30 at T+10 and
                            // reaches 100, and finishes, at T+80.
                            Float percent = (tickNow - startTick) * 100f / (endTick - startTick);
                            Logger.debug("hsw", "single pk tick percent=" + percent);
                            listener.accept(percent);

                            if (percent >= 100) {
                                finished = true;
                            }
                        } else {
                            // Number of whole intervals since startTick. With the default 1000 ms
                            // interval this is the number of seconds elapsed.
                            Float ticks = (tickNow - startTick) * 1f / (intervalMillis / 100);
                            listener.accept(ticks);
                            if (ticks >= endTick) {
                                finished = true;
                            }
                        }
                    }
                } else {
                    // 首次回调: 秒换算为 100ms 一次的 tick, 并以当前 tick 为起点
                    startTick = tickNow + startTick * 10 - offset * 10;
                    // endTick already excludes the offset, so it falls at the first tick plus the
                    // remaining time. For example, ofTick(0, 0, 90) first seen at tick 1 gives
                    // startTick 1 and endTick 901.
                    endTick = tickNow + endTick * 10;
                    started = true;
                    // The immediate report happens only when the converted start tick is exactly 0
                    // with no offset. Otherwise the first report waits for a later tick.
                    if (startTick == 0 && offset == 0) {
                        listener.accept(tickNow * 1f);
                    }
                }

                return finished;
            }

            /**
             * Class-level timestamp, so every item reads and writes the same value.
             */
            static long lastTickMillis = System.currentTimeMillis();
        }
    }

    /**
     * Owns the sub-views built from one root and switches which of them is visible. Sub-views keep
     * a back reference to reach shared callbacks and the other views.
     */
    static class SinglePkPanel {
        ImageView danImage;
        View topLayout;

        NormalScoreView normalView;
        SinglePkTaskView taskView;
        SinglePkResultView resultView;
        SkillBottomView bottomView;
        SinglePropView propView;
        public SmogView smogView;
        TextView finalResultText;
        View timeProgress;
        View timeProgressLayout;

        ActionCallback closeCallback;
        ValueConsumer<SinglePkResult> resultCallback;
        Runnable hideRunnable;
        private ActionCallback timeoutCallback;

        /**
         * Id of the pk last passed to showPk. scheduleHide compares against it.
         */
        private int pkId = 0;
        View root;
        /**
         * The result kept for the report link that SkillBottomView shows after a pk ends.
         */
        private SinglePkResult lastResult;

        static SinglePkPanel create(View root,
                                    ActionCallback closeCallback, ValueConsumer<SinglePkResult> resultCallback, ActionCallback timeoutCallback, ActionCallback callback) {
            SinglePkPanel panel = new SinglePkPanel();
            // In SinglePkViewImpl this is stopPkTimer, run from scheduleHide.
            panel.timeoutCallback = timeoutCallback;
            panel.root = root;

            panel.danImage = root.findViewById(R.id.single_pk_rank_dan_img);
            // The click is forwarded only when a callback was supplied.
            panel.danImage.setOnClickListener(v -> {
                if (callback != null){
                    callback.action();
                }
            });

            panel.topLayout = root.findViewById(R.id.top_layout);

            View topBg = root.findViewById(R.id.top_bg_layout);
            ImageLoader.loadBackground(topBg,  R.drawable.kk_single_pk_top_bg, r-> r.override(180, 135));
            panel.closeCallback = closeCallback;
            panel.resultCallback = resultCallback;
            panel.normalView = NormalScoreView.create(root, panel);
            panel.taskView = SinglePkTaskView.create(root, panel);
            panel.timeProgressLayout = root.findViewById(R.id.time_progress_layout);
            panel.timeProgress = root.findViewById(R.id.time_progress);
            panel.resultView = SinglePkResultView.create(root, panel);
            panel.bottomView = SkillBottomView.create(root, panel);
            panel.propView = SinglePropView.create(root, panel);
            panel.smogView = SmogView.create(root);

            panel.finalResultText = root.findViewById(R.id.single_pk_final_result);

            return panel;
        }

        /**
         * The timeout callback, stopPkTimer in SinglePkViewImpl, runs at once. After 10 s the root is
         * hidden, but only if no other pk was shown in between (showPk replaces this.pkId) or pkId
         * is 0. Only the latest runnable is kept for hide() to cancel.
         */
        public void scheduleHide(int pkId) {
            timeoutCallback.action();
            hideRunnable = () -> {
                if (pkId == this.pkId || this.pkId == 0) {
                    root.setVisibility(View.GONE);
                }
            };
            root.postDelayed(hideRunnable, 10000);
        }

        void hide() {
            // Cancels the pending 10 s hide from scheduleHide before the views are released.
            root.removeCallbacks(hideRunnable);
            root.setVisibility(View.GONE);


            normalView.release();
            taskView.release();
            resultView.release();
            smogView.hide();
            bottomView.release();
        }

        void showPk(SinglePkInfo pkInfo) {
            // Recording the id makes a pending scheduleHide for an earlier pk leave this one
            // visible.
            pkId = pkInfo.getPkId();
            root.setVisibility(View.VISIBLE);

            // Ladder state 1 shows the rank icon for getGameDan. Any other state hides it.
            if (pkInfo.getLadderState() == 1){
                danImage.setVisibility(View.VISIBLE);
                danImage.setImageResource(CommonUtil.getRankIconRes(pkInfo.getGameDan(), 1));
            }else {
                danImage.setVisibility(View.GONE);
            }

            topLayout.setVisibility(View.VISIBLE);
            finalResultText.setVisibility(View.GONE);
            // showReadme changes the bottom text only when no effect timer is alive.
            bottomView.showReadme();

            // Task and result views are hidden after the score view shows, so the pk starts in the
            // plain score layout.
            normalView.showPk(pkInfo);
            taskView.hide();
            resultView.hide();
        }

        void showRandomTask(SinglePkInfo.RandomTaskDTOBean runningTask) {
            topLayout.setVisibility(View.VISIBLE);
            normalView.hide();
            resultView.hide();
            taskView.showRandomTask(runningTask);
        }

        /**
         * Called from the timer thread, so the change is posted to the view. The bar is hidden at
         * 0 or below and at 100 or above. Its weight is 100 - percent, so 25 gives 75 and the
         * remaining bar shrinks as the task runs.
         */
        public void setRandomProgress(Float percent) {
            timeProgress.post(() -> {

                if (percent <= 0 || percent >= 100) {
                    timeProgressLayout.setVisibility(View.INVISIBLE);
                } else {
                    timeProgressLayout.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeProgress.getLayoutParams();
                lp.weight = 100 - percent;
                Logger.debug("hsw", "single pk  random time percent =" + percent);
                timeProgress.setLayoutParams(lp);
            });
        }

        public void showSprintTask(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
            topLayout.setVisibility(View.VISIBLE);
            resultView.hide();
            normalView.hide();
            taskView.showSprintTask(sprintTaskDTO);
        }


        /**
         * running is passed through to choose between the finished banner and the fail state.
         */
        public void setSprintFinished(boolean running) {
            normalView.hide();
            taskView.showSprintFinish(running);
        }

        public void showFinalTask(SinglePkInfo.FinalTimeDTOBean finalTimeDTO) {
            topLayout.setVisibility(View.VISIBLE);
            resultView.hide();
            normalView.hide();
            taskView.showFinalTask(finalTimeDTO);
        }

        /**
         * Hides the top bar and final text, then switches the bottom link to the report.
         */
        public void showResult(SinglePkResult result) {
            topLayout.setVisibility(View.GONE);
            finalResultText.setVisibility(View.GONE);

            lastResult = result;
            smogView.reset();
            bottomView.showReport();
            resultView.showResult(result);
            // Clearing the last totals keeps the next pk's first scores from being ignored as
            // smaller than this pk's.
            normalView.reset(result);
        }

        /**
         * Only states 2 to 5 set text, colour and background. States 0 and 1 change nothing.
         * States above 5 hide the score and task views and show the final text without setting new
         * text.
         */
        public void showFinal(int state) {
            if (state > 1) {
                normalView.hide();
                normalView.setProgressVisible(true);
                taskView.hide();
                finalResultText.setVisibility(View.VISIBLE);

                if (state == 2) {
                    finalResultText.setText(R.string.kk_single_pk_is_killed);
                    finalResultText.setTextColor(ResourceUtil.getColorRes(R.color.basic_c5c5c5));
                    // Clears any belt background left by state 3 or 5.
                    finalResultText.setBackgroundResource(0);
                } else if (state == 3) {
                    finalResultText.setText(R.string.kk_single_pk_killed);
                    finalResultText.setTextColor(ResourceUtil.getColorRes(R.color.basic_ffd630));
                    ImageLoader.loadBackground(finalResultText, R.drawable.kk_single_pk_final_result_belt, r-> r.override(182, 160));
                } else if (state == 4) {
                    finalResultText.setText(R.string.kk_single_pk_is_skilled);
                    finalResultText.setTextColor(ResourceUtil.getColorRes(R.color.basic_c5c5c5));
                    finalResultText.setBackgroundResource(0);
                } else if (state == 5) {
                    finalResultText.setText(R.string.kk_single_pk_skilled);
                    finalResultText.setTextColor(ResourceUtil.getColorRes(R.color.basic_ffd630));
                    ImageLoader.loadBackground(finalResultText, R.drawable.kk_single_pk_final_result_belt, r-> r.override(182, 160));
                }
            }
        }
    }

    static class NormalScoreView extends PkBaseView {
        SinglePkPanel panel;
        TextView meScore;
        TextView rivalScore;
        TextView timeText;
        View leftProgress;
        View rightProgress;
        View progressLayout;
        TextView progressText;

        /**
         * -1 means no total has been shown yet for that side.
         */
        long lastTotal = -1;
        long lastRivalTotal = -1;

        static NormalScoreView create(View root, SinglePkPanel panel) {
            NormalScoreView view = new NormalScoreView();
            view.panel = panel;
            view.root = root.findViewById(R.id.pk_normal_layout);
            view.meScore = root.findViewById(R.id.single_pk_me_score);
            view.rivalScore = root.findViewById(R.id.single_pk_rival_score);
            view.leftProgress = root.findViewById(R.id.single_pk_left_progress);
            view.rightProgress = root.findViewById(R.id.single_pk_right_progress);
            view.timeText = root.findViewById(R.id.single_pk_normal_time);
            view.progressLayout = root.findViewById(R.id.pk_progress_layout);
            view.progressText = root.findViewById(R.id.single_pk_text_progress);
            return view;
        }

        void showPk(SinglePkInfo pkInfo) {
            root.setVisibility(View.VISIBLE);
            setProgressVisible(false);
            updateScore(pkInfo);
        }

        void updateScore(SinglePkInfo pkInfo) {
            long total = pkInfo.getTotal();
            long rivalTotal = pkInfo.getRivalTotal();

            // 忽略比已显示分数小的更新
            if (total < lastTotal || rivalTotal < lastRivalTotal) {
                return;
            } else {
                // Both sides are recorded together, so a drop on either side discards the whole
                // update, including the other side's new value.
                lastTotal = total;
                lastRivalTotal = rivalTotal;
            }

            // A side reported as -1 keeps its previous text.
            if (total > -1) {
                meScore.setText(CommonUtil.formatWanYi(total));
            }

            if (rivalTotal > -1) {
                rivalScore.setText(CommonUtil.formatWanYi(rivalTotal));
            }

            // 分数过大时缩小字号
            if (total > 10000000 || rivalTotal > 10000000) {
                meScore.setTextSize(11);
                rivalScore.setTextSize(11);
            } else {
                meScore.setTextSize(13);
                rivalScore.setTextSize(13);
            }

            // The bars and difference text need both totals.
            if (total == -1 || rivalTotal == -1) {
                return;
            }

            LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftProgress.getLayoutParams();
            // Long division gives a 30 base plus the share of the sum. Example: 300 vs 100 gives
            // 30 + 30000/401 = 104 on the left and 30 + 10000/401 = 54 on the right. The +1 keeps
            // 0 vs 0 from dividing by zero and leaves both bars at 30.
            leftLp.weight = 30 + 100 * total / ((total + rivalTotal + 1));
            leftProgress.setLayoutParams(leftLp);

            LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) rightProgress.getLayoutParams();
            rightLp.weight = 30 + 100 * rivalTotal / ((total + rivalTotal + 1));
            rightProgress.setLayoutParams(rightLp);

            // Equal totals show the equal text. Otherwise the leading side's text shows the gap
            // formatted by formatWanYi.
            if (total == rivalTotal) {
                progressText.setText(R.string.kk_single_pk_score_equ);
            } else if (total > rivalTotal) {
                progressText.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_score_lt, CommonUtil.formatWanYi(total - rivalTotal)));
            } else {
                progressText.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_score_rt, CommonUtil.formatWanYi(rivalTotal - total)));
            }
        }

        @Override
        public void release() {
            // Forgets the shown totals so the next pk's scores are accepted from any value.
            lastTotal = -1;
            lastRivalTotal = -1;
        }

        /**
         * Seconds are formatted as mm:ss, so 125 becomes 02:05. The text is posted because the
         * countdown calls this from the timer thread.
         */
        public void updateTime(Integer offset) {
            int minutes = offset / 60;
            int seconds = offset % 60;
             timeText.post(()-> timeText.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds));
        }

        /**
         * true sets the progress layout GONE and false makes it VISIBLE. The task and final-stage
         * paths pass true.
         */
        public void setProgressVisible(boolean visible) {
            if (visible) {
                progressLayout.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        public void reset(SinglePkResult result) {
            lastRivalTotal = -1;
            lastTotal = -1;
        }
    }

    static class SinglePkTaskView extends PkBaseView {
        private PreparedTaskView preparedView;
        private RandomRunningView runningView;
        private SprintTaskView sprintView;
        private RandomFinishedView finishedView;
        FinalTaskView finalView;
        /**
         * Only the most recently posted switch is kept, and release() cancels only that one.
         */
        Runnable delayRunnable;
        SinglePkPanel panel;

        public static SinglePkTaskView create(View ui, SinglePkPanel panel) {
            SinglePkTaskView view = new SinglePkTaskView();
            view.panel = panel;
            view.root = ui.findViewById(R.id.pk_task_layout);
            view.preparedView = PreparedTaskView.create(ui);
            view.finishedView = RandomFinishedView.create(ui);
            view.runningView = RandomRunningView.create(ui);
            view.sprintView = SprintTaskView.create(ui);
            view.finalView = FinalTaskView.create(ui);
            return view;
        }

        @Override
        public void hide() {
            // Also hides the sprint and final sub-views, which sit inside this layout but are
            // toggled separately.
            super.hide();
            sprintView.hide();
            finalView.hide();
        }

        @SuppressLint("ResourceAsColor")
        public void showRandomTask(SinglePkInfo.RandomTaskDTOBean runningTask) {
            root.setVisibility(View.VISIBLE);
            preparedView.show();
            finishedView.hide();
            runningView.hide();
            // Any sprint result still on screen is hidden before the random task shows.
            sprintView.hideResult();

            // The finished text is filled in now, so it is ready when the task completes.
            finishedView.contentText.setText(ResourceUtil.getStringRes(R.string.kk_single_pk_random_add_1) + runningTask.getAddition() + "%");
            // A task that has already begun goes straight to the running view with no delay.
            if (runningTask.getRandomTaskTime() - runningTask.getRandomTaskLeftTime() > 0) {
                showRandomRunning(runningTask);
            } else {
                SpannableString preparedTitle = new SpannableString(ResourceUtil.getFormattedString(R.string.kk_single_pk_random_prepared, runningTask.getRandomTaskStartTime() / 1000));
                // Colours the first two characters, so the formatted title must be at least two
                // characters long.
                preparedTitle.setSpan(new ForegroundColorSpan(ResourceUtil.getColorRes(R.color.basic_ffd630)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                preparedView.titleText.setText(preparedTitle);
                preparedView.contentText.setText(ResourceUtil.getStringRes(R.string.kk_single_pk_random_add) + runningTask.getAddition() + "%");

                delayRunnable = () -> showRandomRunning(runningTask);
                // The start time is used as a delay in ms, so the running view replaces the
                // prepared view once the task begins.
                root.postDelayed(delayRunnable, runningTask.getRandomTaskStartTime());
            }
        }

        public void showRandomRunning(SinglePkInfo.RandomTaskDTOBean runningTask) {
            preparedView.hide();
            finishedView.hide();
            runningView.show();
            runningView.titleText.setText(R.string.kk_single_pk_random_task);

            // When the gift is found, its name and icon are used. Otherwise the name sent with the
            // task is shown, with no icon.
            Gift gift = GiftManager.getInstance().getGift(runningTask.getGiftId(), new ValueConsumer[0]);

            if (gift != null) {
                String giftInfo = ResourceUtil.getFormattedString(R.string.kk_single_pk_random_update, gift.getName(),
                        runningTask.getCurrent(), runningTask.getRandomTaskTotal());
                runningView.contentText.setText(giftInfo);
                ImageLoader.loadUrlImage(runningView.giftIcon, GiftManager.getInstance().getGiftIconUrl(gift.getId()), r-> r.override(50, 50));
            } else {
                String giftInfo = ResourceUtil.getFormattedString(R.string.kk_single_pk_random_update, runningTask.getGiftName(),
                        runningTask.getCurrent(), runningTask.getRandomTaskTotal());
                runningView.contentText.setText(giftInfo);
            }
        }

        /**
         * running true shows the finished view with the title for this side. false shows the
         * prepared view in its fail state.
         */
        public void showSprintFinish(boolean running) {
            show();
            preparedView.hide();
            runningView.hide();
            if (running) {
                finishedView.show();
                finishedView.titleText.setText(R.string.kk_single_pk_sprint_finish_me);
            } else {
                finishedView.hide();
                preparedView.showFail();
            }
        }

        @Override
        public void release() {
            // Cancels only the last posted switch to a running view.
            root.removeCallbacks(delayRunnable);
        }

        @SuppressLint("ResourceAsColor")
        public void showSprintTask(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
            runningView.hide();
            finishedView.hide();

            root.setVisibility(View.VISIBLE);
            preparedView.show();

            SpannableString spannableString = new SpannableString(ResourceUtil.getFormattedString(R.string.kk_single_pk_sprint_prepared, sprintTaskDTO.getSprintTaskStartTime() / 1000));
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColorRes(R.color.basic_ffd630)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            preparedView.titleText.setText(spannableString);
            preparedView.contentText.setText(R.string.kk_single_pk_sprint_finish);

            // The runnable is stored before the branch so release() can cancel it even on the
            // delayed path.
            delayRunnable = () -> showSprintTaskRunning(sprintTaskDTO);
            if (sprintTaskDTO.getSprintTaskTime() - sprintTaskDTO.getSprintTaskLeftTime() > 0) {
                delayRunnable.run();
            } else {
                root.postDelayed(delayRunnable, sprintTaskDTO.getSprintTaskStartTime());
            }

        }

        public void showSprintTaskRunning(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
            preparedView.hide();
            sprintView.showRunning(sprintTaskDTO);
            // Passing true hides the score progress bar while the sprint bar is visible.
            panel.normalView.setProgressVisible(true);
        }

        public void showResult(SinglePkInfo.SprintResultInfo result) {
            sprintView.hideRunning();
            sprintView.showResult(result);
        }

        public void showFinalTask(SinglePkInfo.FinalTimeDTOBean finalTimeDTO) {
            root.setVisibility(View.VISIBLE);
            sprintView.hide();
            preparedView.show();
            SpannableString spannableString = new SpannableString(ResourceUtil.getFormattedString(R.string.kk_single_pk_final_prepared, finalTimeDTO.getFinalTimeStartTime() / 1000));
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColorRes(R.color.basic_ffd630)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            preparedView.titleText.setText(spannableString);
            preparedView.contentText.setText(R.string.kk_single_pk_final_finish);

            // An already-running final stage is shown at once. Otherwise the switch is posted
            // after the start time in ms.
            if (finalTimeDTO.getFinalTimeTime() - finalTimeDTO.getFinalTimeLeftTime() > 0) {
                showFinalRunning(finalTimeDTO);
            } else {
                delayRunnable = () -> showFinalRunning(finalTimeDTO);
                root.postDelayed(delayRunnable, finalTimeDTO.getFinalTimeStartTime());
            }

        }

        private void showFinalRunning(SinglePkInfo.FinalTimeDTOBean finalTimeDTO) {
            preparedView.hide();
            finalView.show();
            root.setVisibility(View.VISIBLE);
            int title = R.string.kk_single_pk_final_off;
            // start marks where the coloured span ends: four characters before the end. The span
            // itself begins at index 2.
            String desc = ResourceUtil.getFormattedString(R.string.kk_single_pk_will_kill, CommonUtil.formatWanYi((long) finalTimeDTO.getFinalTotal()));
            int start = desc.length() - 4;

            // The on position is set first, and only the branch with no kill state switches to
            // off.
            finalView.showOn();
            // The checks run in a fixed order, so if several flags are set, being killed wins over
            // being s-killed, then killing, then s-killing.
            if (finalTimeDTO.isBeingKilled()) {
                title = R.string.kk_single_pk_final_on;
                desc = ResourceUtil.getFormattedString(R.string.kk_single_pk_stop_be_killing, CommonUtil.formatWanYi((long) finalTimeDTO.getFinalTotal()));
                start = desc.length() - 4;
            } else if (finalTimeDTO.isBeingSKilled()) {
                title = R.string.kk_single_pk_killing;
                desc = ResourceUtil.getFormattedString(R.string.kk_single_pk_stop_be_killing, CommonUtil.formatWanYi((long) finalTimeDTO.getFinalTotal()));
                start = desc.length() - 4;
            } else if (finalTimeDTO.isKilling()) {
                title = R.string.kk_single_pk_final_on;
                desc = ResourceUtil.getFormattedString(R.string.kk_single_pk_keep_killing, finalTimeDTO.getFinalStateTime() / 1000);
                start = desc.length() - 4;
            } else if (finalTimeDTO.isSKilling()) {
                title = R.string.kk_single_pk_killing;
                desc = ResourceUtil.getFormattedString(R.string.kk_single_pk_keep_killing, finalTimeDTO.getSeckillStateTime() / 1000);
                start = desc.length() - 4;
            } else {
                finalView.showOff();
            }

            finalView.title.setText(title);
            SpannableString spannableString = new SpannableString(desc);
            // The span from 2 to length - 4 requires desc to be at least six characters long.
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColorRes(R.color.basic_ffd630)), 2, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalView.info.setText(spannableString);
        }

        static class PreparedTaskView {
            View root;
            TextView titleText;
            TextView contentText;
            View failView;

            static PreparedTaskView create(View root) {
                PreparedTaskView view = new PreparedTaskView();
                view.root = root.findViewById(R.id.pk_task_prepared);
                view.titleText = root.findViewById(R.id.single_pk_task_title);
                view.contentText = root.findViewById(R.id.single_pk_task_content);
                view.failView = root.findViewById(R.id.single_pk_task_fail);
                return view;
            }

            /**
             * Showing resets the fail state left by showFail so the title and content are visible
             * again.
             */
            public void show() {
                root.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
            }

            public void hide() {
                root.setVisibility(View.GONE);
            }

            public void showFail() {
                root.setVisibility(View.VISIBLE);
                failView.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }
        }

        static class RandomRunningView extends PkBaseView {
            TextView titleText;
            TextView contentText;
            ImageView giftIcon;

            static RandomRunningView create(View root) {
                RandomRunningView view = new RandomRunningView();
                view.root = root.findViewById(R.id.pk_random_running);
                view.titleText = root.findViewById(R.id.single_pk_task_running_title);
                view.contentText = root.findViewById(R.id.single_pk_task_running_content);
                view.giftIcon = root.findViewById(R.id.single_pk_random_gift);
                return view;
            }

            @Override
            public void hide() {
                super.hide();
                // Clears the gift icon so the next show starts without the previous image.
                giftIcon.setImageDrawable(null);
            }
        }

        static class RandomFinishedView extends PkBaseView {
            TextView titleText;
            TextView contentText;

            static RandomFinishedView create(View root) {
                RandomFinishedView view = new RandomFinishedView();
                view.root = root.findViewById(R.id.pk_random_finished);
                view.titleText = root.findViewById(R.id.single_pk_random_finish_title);
                view.contentText = root.findViewById(R.id.single_pk_random_finish_content);
                return view;
            }
        }

        static class SprintTaskView extends PkBaseView {
            private View runLayout;
            private View resultLayout;
            private View meProgress;
            private View rivalProgress;
            private TextView meProgressText;
            private TextView rivalProgressText;
            TextView runningInfo;
            private TextView winTitle;
            private TextView winner;
            private TextView winWhat;
            private View winView;
            TextView failText;

            static SprintTaskView create(View root) {
                SprintTaskView view = new SprintTaskView();
                view.root = root.findViewById(R.id.pk_sprint_task_layout);
                view.runLayout = root.findViewById(R.id.single_pk_sprint_run_layout);
                view.meProgress = root.findViewById(R.id.single_pk_print_progress_me);
                view.meProgressText = root.findViewById(R.id.single_pk_print_progress_me_text);
                view.rivalProgress = root.findViewById(R.id.single_pk_print_progress_rival);
                view.rivalProgressText = root.findViewById(R.id.single_pk_print_progress_rival_text);
                view.runningInfo = root.findViewById(R.id.sprint_running_info);

                view.resultLayout = root.findViewById(R.id.sprint_result_layout);
                view.failText = root.findViewById(R.id.sprint_result_fail);
                view.winView = root.findViewById(R.id.sprint_result_win);
                view.winTitle = root.findViewById(R.id.sprint_result_win_title);
                view.winner = root.findViewById(R.id.sprint_result_who);
                view.winWhat = root.findViewById(R.id.sprint_result_win_what);
                return view;
            }

            public void hideResult() {
                resultLayout.setVisibility(View.GONE);
            }

            /**
             * Any earlier result is hidden before the running bars show.
             */
            public void showRunning(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
                show();
                hideResult();
                runningInfo.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_sprint_running, CommonUtil.formatWanYi(sprintTaskDTO.getSprintTaskTotal())));
                runLayout.setVisibility(View.VISIBLE);

                updateProgress(sprintTaskDTO);
            }

            public void updateProgress(SinglePkInfo.SprintTaskDTOBean sprintTaskDTO) {
                long myTotal = sprintTaskDTO.getMyTotal();
                long rivalTotal = sprintTaskDTO.getRivalTotal();
                long total = sprintTaskDTO.getSprintTaskTotal();
                meProgressText.setText(CommonUtil.formatWanYi(myTotal));
                rivalProgressText.setText(CommonUtil.formatWanYi(rivalTotal));

                LinearLayout.LayoutParams meLp = (LinearLayout.LayoutParams) meProgress.getLayoutParams();
                // A score of 0 gives weight 37 and hides the bar. A score over the target is
                // capped at 165. Otherwise the weight is 65 plus the percent, so 250 of a 1000
                // target gives 90. A zero target with a positive score takes the 165 branch, so no
                // division by zero occurs.
                meLp.weight = myTotal == 0 ? 37 : (myTotal > total ? 165 : 65 + 100 * myTotal / total);
                meProgress.setLayoutParams(meLp);
                meProgress.setVisibility(myTotal == 0 ? View.INVISIBLE : View.VISIBLE);
                meProgressText.setVisibility(myTotal == 0 ? View.INVISIBLE : View.VISIBLE);

                LinearLayout.LayoutParams rivalLp = (LinearLayout.LayoutParams) rivalProgress.getLayoutParams();
                rivalLp.weight = rivalTotal == 0 ? 37 : (rivalTotal > total ? 165 : 65 + 100 * rivalTotal / total);
                rivalProgress.setLayoutParams(rivalLp);
                rivalProgress.setVisibility(rivalTotal == 0 ? View.INVISIBLE : View.VISIBLE);
                rivalProgressText.setVisibility(rivalTotal == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            public void hideRunning() {
                runLayout.setVisibility(View.GONE);
            }

            @SuppressLint("ResourceAsColor")
            public void showResult(SinglePkInfo.SprintResultInfo result) {
                resultLayout.setVisibility(View.VISIBLE);

                // Code 1 shows the winner and prize, 2 the rival-finished text, and 3 the failure
                // text. Other codes leave the previous content.
                if (result.getSprintTaskResult() == 1) {
                    winView.setVisibility(View.VISIBLE);
                    failText.setVisibility(View.GONE);

                    winTitle.setText(R.string.kk_single_pk_sprint_finish_me);
                    winner.setText(result.getNickname());
                    SpannableString spannableString = new SpannableString(ResourceUtil.getStringRes(R.string.kk_single_pk_sprint_get) + result.getPropName() + "*" + result.getCount());
                    // Colours everything from index 2 to the end, which covers the prop name and
                    // count.
                    spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColorRes(R.color.basic_ffd630)), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    winWhat.setText(spannableString);
                } else if (result.getSprintTaskResult() == 2) {
                    winView.setVisibility(View.GONE);
                    failText.setVisibility(View.VISIBLE);
                    failText.setTextColor(ResourceUtil.getColorRes(R.color.basic_ffd630));
                    failText.setText(R.string.kk_single_pk_sprint_finish_rival);
                } else if (result.getSprintTaskResult() == 3) {
                    winView.setVisibility(View.GONE);
                    failText.setVisibility(View.VISIBLE);
                    failText.setTextColor(ResourceUtil.getColorRes(R.color.basic_white));
                    failText.setText(R.string.kk_single_pk_task_fail);
                }
            }
        }

        static class FinalTaskView extends PkBaseView {
            private TextView title;
            private TextView info;
            private View onPos;
            private View offPos;

            static FinalTaskView create(View root) {
                FinalTaskView view = new FinalTaskView();
                view.root = root.findViewById(R.id.single_pk_final_layout);
                view.onPos = root.findViewById(R.id.final_on_pos);
                view.offPos = root.findViewById(R.id.final_off_pos);
                view.title = root.findViewById(R.id.single_pk_final_title);
                view.info = root.findViewById(R.id.single_pk_final_info);
                return view;
            }

            /**
             * The on and off markers are exclusive, so one of them is always hidden.
             */
            public void showOn() {
                onPos.setVisibility(View.VISIBLE);
                offPos.setVisibility(View.GONE);
            }

            public void showOff() {
                onPos.setVisibility(View.GONE);
                offPos.setVisibility(View.VISIBLE);
            }
        }
    }

    static class SinglePkResultView extends PkBaseView {
        TextView resultText1;
        TextView resultText2;
        TextView resultText3;
        TextView comboText;
        TextView mvpName;
        RoundAngleImageView mvpHead;
        TextView mvpInfo;
        TextView mvpTitle;

        View firstView;
        View secondView;
        SinglePkPanel panel;
        Runnable switchRunnable;

        public static SinglePkResultView create(View root, SinglePkPanel panel) {
            SinglePkResultView view = new SinglePkResultView();
            view.panel = panel;
            view.root = root.findViewById(R.id.single_pk_result_layout);
            view.firstView = root.findViewById(R.id.single_pk_result_first);
            view.secondView = root.findViewById(R.id.single_pk_result_second);
            view.resultText1 = root.findViewById(R.id.single_pk_result_1);
            view.resultText2 = root.findViewById(R.id.single_pk_result_2);
            view.resultText3 = root.findViewById(R.id.single_pk_result_3);
            view.comboText = root.findViewById(R.id.single_pk_win_combo);

            view.mvpName = root.findViewById(R.id.single_pk_mvp_name);
            view.mvpHead = root.findViewById(R.id.single_pk_mvp_head);
            view.mvpInfo = root.findViewById(R.id.single_pk_mvp_info);
            view.mvpTitle = root.findViewById(R.id.single_pk_mvp_title);
            return view;
        }

        @SuppressLint("ResourceAsColor")
        public void showResult(SinglePkResult result) {
            // Always starts on the first page. The second page appears only through the win
            // switch.
            root.setVisibility(View.VISIBLE);
            firstView.setVisibility(View.VISIBLE);
            secondView.setVisibility(View.GONE);

            // Runs first: the countdown stops at once and a 10 s hide tied to this pk id is
            // queued.
            panel.scheduleHide(result.getPkId());

            // Ladder state 1 shows the signed score change, with + added for positive values, so 0
            // shows as 0 and negative values keep their own minus. Other states show "-".
            if (result.getLadderState() == 1){
                resultText2.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_result_score,
                        (result.getScoreChange() > 0 ? "+" : "") + result.getScoreChange()));
            }else {
                resultText2.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_result_score,
                        "-"));
            }
            resultText3.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_result_rival, result.getRivalActorNickname()));
            // The streak line appears only for a positive count.
            if (result.getWinningStreakAmount() > 0) {
                comboText.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_x_combo, result.getWinningStreakAmount()));
                comboText.setVisibility(View.VISIBLE);
            } else {
                comboText.setVisibility(View.GONE);
            }

            if (result.isWin()) {
                resultText1.setText(R.string.kk_single_pk_win);
                resultText1.setTextColor(ResourceUtil.getColorRes(R.color.basic_ffd630));
                // On a win, the MVP page replaces the first page after 5 s. release() cancels a
                // switch that has not run yet.
                switchRunnable = () -> {
                    firstView.setVisibility(View.GONE);
                    secondView.setVisibility(View.VISIBLE);
                };

                // The first fan entry is used as MVP, so a win needs a non-empty fan list.
                SinglePkResult.FansListBean fansListBean = result.getFansList().get(0);

                mvpTitle.setText(R.string.kk_single_pk_mvp_title);
                mvpInfo.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_result_mvp_score, CommonUtil.formatWanYi((long) fansListBean.getContribution())));
                mvpName.setText(fansListBean.getNickname());
                // isXman 1 shows a fixed head image instead of loading the portrait.
                if (fansListBean.getIsXman() == 1) {
                    mvpHead.setImageResource(R.drawable.kk_room_stealth_head);
                } else {
                    ImageLoader.loadAvatar(KKCommonApplication.getInstance(), fansListBean.getGender(),
                            CommonUtil.dpToPx(80), fansListBean.getPortrait(), mvpHead);
                }
                root.postDelayed(switchRunnable, 5000);
            } else if (result.isFail()) {
                resultText1.setText(R.string.kk_single_pk_fail);
                resultText1.setTextColor(ResourceUtil.getColorRes(R.color.basic_c5c5c5));
            } else {
                resultText1.setText(R.string.kk_single_pk_equ);
                resultText1.setTextColor(ResourceUtil.getColorRes(R.color.basic_ffd630));
            }

        }

        @Override
        public void release() {
            root.removeCallbacks(switchRunnable);
        }
    }

    static class SinglePropView extends PkBaseView {
        private SinglePkPanel panel;
        private ImageView icon;
        private TextView useText;
        private TextView effectText;
        Runnable hideRunnable;

        public static SinglePropView create(View root, SinglePkPanel panel) {
            SinglePropView view = new SinglePropView();
            view.panel = panel;
            view.root = root.findViewById(R.id.single_pk_prop_user_note);
            view.icon = root.findViewById(R.id.single_pk_prop_icon);
            view.useText = root.findViewById(R.id.single_pk_prop_use_what);
            view.effectText = root.findViewById(R.id.single_pk_prop_effect);
            return view;
        }

        public void showProp(RoomItem gift, boolean isMine) {
            this.show();
            ImageLoader.loadUrlImage(icon, gift.unit, r-> r.override(CommonUtil.dpToPx(30), CommonUtil.dpToPx(30)));
            useText.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_use_what, isMine ? ResourceUtil.getStringRes(R.string.kk_pk_our_side) : ResourceUtil.getStringRes(R.string.kk_pk_other_side), gift.giftName));
            useText.setTextColor(isMine ?
                    ResourceUtil.getColorRes(R.color.kk_FF71FD) :
                    ResourceUtil.getColorRes(R.color.kk_4BD2FF));

            // Removing the previous pending hide makes each call restart the full 3 s display.
            root.removeCallbacks(hideRunnable);
            hideRunnable = () -> hide();
            root.postDelayed(hideRunnable, 3000);

            // count 4 is the same value the smog and effect views route to their second slot, and
            // it gets fixed effect text. Other counts format sortOrder into the effect text.
            if (gift.count == 4) {
                effectText.setText(R.string.kk_single_pk_smog_effect);
            } else {
                effectText.setText(ResourceUtil.getFormattedString(R.string.kk_single_pk_prop_effect, gift.sortOrder));
            }
        }

        @Override
        public void release() {
            super.release();
            root.removeCallbacks(hideRunnable);
        }
    }

    static class SkillBottomView extends PkBaseView {
        CircleCoverProgress meEffect1;
        CircleCoverProgress meEffect2;
        CircleCoverProgress rivalEffect1;
        CircleCoverProgress rivalEffect2;
        TextView descText;
        View detailView;

        private SinglePkPanel panel;
        private PkTimerManager timerManager;

        /**
         * Manager item ids for the four rings, with 0 meaning none. Items with count 4 use slot 2
         * and all others use slot 1, separately for each side.
         */
        int meEffect1Id;
        int meEffect2Id;
        int rivalEffect1Id;
        int rivalEffect2Id;

        @Override
        public void release() {
            // Hides the rings and forgets their ids, but does not remove their items from the
            // manager.
            super.release();
            meEffect1.setVisibility(View.INVISIBLE);
            meEffect2.setVisibility(View.INVISIBLE);
            rivalEffect1.setVisibility(View.INVISIBLE);
            rivalEffect2.setVisibility(View.INVISIBLE);
            meEffect1Id = 0;
            meEffect2Id = 0;
            rivalEffect2Id = 0;
            rivalEffect1Id = 0;
        }

        public void showReadme() {
            // While any ring is still running, the detail row stays and the readme text is not
            // shown.
            if (isIdle()) {
                detailView.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
                descText.setText(R.string.kk_single_pk_prop_readme);
                descText.setOnClickListener(v -> panel.closeCallback.action());
            }
        }

        public void showReport() {
            detailView.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);
            descText.setText(R.string.kk_single_pk_report);
            // The click reads panel.lastResult at click time, which is the last result passed to
            // showResult.
            descText.setOnClickListener(v -> panel.resultCallback.accept(panel.lastResult));
        }

        public void showDetail() {
            detailView.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);
        }

        private void hideDetail() {
            detailView.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);
        }

        public static SkillBottomView create(View root, SinglePkPanel panel) {
            SkillBottomView view = new SkillBottomView();
            view.panel = panel;
            view.root = root.findViewById(R.id.single_pk_bottom_layout);
            view.descText = root.findViewById(R.id.single_pk_bottom_desc);
            view.detailView = root.findViewById(R.id.single_pk_bottom_detail);
            view.meEffect1 = root.findViewById(R.id.single_pk_prop_me_effect_1);
            view.meEffect2 = root.findViewById(R.id.single_pk_prop_me_effect_2);
            view.rivalEffect1 = root.findViewById(R.id.single_pk_prop_rival_effect_1);
            view.rivalEffect2 = root.findViewById(R.id.single_pk_prop_rival_effect_2);

            view.meEffect2.setCircleColor(Color.parseColor("#f868e7"));
            view.meEffect1.setCircleColor(Color.parseColor("#f868e7"));
            view.rivalEffect1.setCircleColor(Color.parseColor("#51ebff"));
            view.rivalEffect2.setCircleColor(Color.parseColor("#51ebff"));

            return view;
        }

        /**
         * Progress comes from the timer thread and is posted to the view. At 100 the ring hides.
         * The posted block waits on the manager lock, so by the time isIdle checks, onTick has
         * already removed the finished item and the detail row can close.
         */
        public void setProgress(CircleCoverProgress circleCoverProgress, Float progress) {
            root.post(()-> {
                circleCoverProgress.setCurrentPercent(progress);
                if (progress >= 100) {
                    // 剩余技能已结束
                    if (isIdle()) {
                        hideDetail();
                    }
                    circleCoverProgress.setVisibility(View.INVISIBLE);
                }
            });

        }

        /**
         * With no manager yet, there can be no running rings.
         */
        private boolean isIdle() {
            if (timerManager == null) {
                return true;
            }

            return !timerManager.hasItem(meEffect1Id) &&
                    !timerManager.hasItem(meEffect2Id) &&
                    !timerManager.hasItem(rivalEffect2Id) &&
                    !timerManager.hasItem(rivalEffect1Id);
        }

        private int startEffect(PkTimerManager timerManager, CircleCoverProgress view, RoomItem fireGift, ValueConsumer<Float> consumer) {
            int id;
            ImageLoader.loadUrlImage(view, fireGift.unit, r-> r.override(CommonUtil.dpToPx(20), CommonUtil.dpToPx(20)));
            view.setVisibility(View.VISIBLE);
            // Casts, then divides, giving whole seconds.
            int offset = (int) fireGift.updatedAt / 1000;
            int end = (int) fireGift.expireTime / 1000;
            // updatedAt is treated as the remaining ms and expireTime as the full span. Example:
            // 8000 and 10000 give offset 8 and end 10, so the item gets offset 2 and total 10,
            // starts at 20 %, reports every 100 ms, and finishes after 8 s.
            id = timerManager.addTimerItem(PkTimerManager.TimerItem.ofPercent(100, 0, end - offset, end, consumer));
            return id;
        }

        public void updateEffects(ArrayList<PagedItems> entryList, PkTimerManager timerManager, long roomId) {
            // Keeps the manager so isIdle and later restarts use it.
            this.timerManager = timerManager;

            // An empty list only swaps the detail row back to the text. Running rings keep their
            // timers.
            if (entryList == null || entryList.size() == 0) {
                hideDetail();
            } else {
                showDetail();
                for (int i = 0; i < entryList.size(); i++) {
                    PagedItems item = entryList.get(i);
                    RoomItem fireGift = item.current;
                    // An entry whose total equals roomId goes to this side's rings. All other
                    // entries go to the rival's rings.
                    if (item.total == roomId) {
                        if (fireGift.count == 4) {
                            // An existing ring is kept while updatedAt is more than 500 below
                            // expireTime, for example 6000 against 10000. A value near the full
                            // span, such as 9800, or a ring with no live item, restarts the ring
                            // from this entry's timing.
                            if (timerManager.hasItem(meEffect2Id) && fireGift.updatedAt < fireGift.expireTime - 500) {
                                // 还有效,  技能已存在, 不处理
                            } else {
                                if (timerManager.hasItem(meEffect2Id)) {
                                    this.timerManager.removeItem(meEffect2Id);
                                }
                                meEffect2Id = startEffect(timerManager, meEffect2, fireGift, (progress) -> setProgress(meEffect2, progress));
                            }

                        } else {
                            if (timerManager.hasItem(meEffect1Id) && fireGift.updatedAt < fireGift.expireTime - 500) {
                                // 还有效,  技能已存在, 不处理
                            } else {
                                if (timerManager.hasItem(meEffect1Id)) {
                                    this.timerManager.removeItem(meEffect1Id);
                                }
                                meEffect1Id = startEffect(timerManager, meEffect1, fireGift, (progress) -> setProgress(meEffect1, progress));
                            }
                        }
                    } else {
                        if (fireGift.count == 4) {
                            if (timerManager.hasItem(rivalEffect2Id) && fireGift.updatedAt < fireGift.expireTime - 500) {
                                // 还有效,  技能已存在, 不处理
                            } else {
                                if (timerManager.hasItem(rivalEffect2Id)) {
                                    this.timerManager.removeItem(rivalEffect2Id);
                                }
                                rivalEffect2Id = startEffect(timerManager, rivalEffect2, fireGift, (progress) -> setProgress(rivalEffect2, progress));
                            }

                        } else {
                            if (timerManager.hasItem(rivalEffect1Id) && fireGift.updatedAt < fireGift.expireTime - 500) {
                                // 还有效,  技能已存在, 不处理
                            } else {
                                if (timerManager.hasItem(rivalEffect1Id)) {
                                    this.timerManager.removeItem(rivalEffect1Id);
                                }
                                rivalEffect1Id = startEffect(timerManager, rivalEffect1, fireGift, (progress) -> setProgress(rivalEffect1, progress));
                            }
                        }
                    }
                }
            }
        }
    }

    static class SmogView {
        View hideMe;
        View hideRival;
        View hideProgress;

        public static SmogView create(View rootView) {
            SmogView view = new SmogView();
            view.hideMe = rootView.findViewById(R.id.single_pk_smog_hide_me);
            view.hideRival = rootView.findViewById(R.id.single_pk_smog_hide_rival);
            view.hideProgress = rootView.findViewById(R.id.single_pk_smog_hide_progress);
            ImageLoader.loadBackground(view.hideMe, R.drawable.kk_single_pk_smog_left, r-> r.override(62, 48));
            ImageLoader.loadBackground(view.hideRival, R.drawable.kk_single_pk_smog_right, r-> r.override(62, 48));
            ImageLoader.loadBackground(view.hideProgress, R.drawable.kk_single_pk_smog_bottom, r-> r.override(112, 60));
            return view;
        }

        public void hide() {
            reset();
        }

        public void reset() {
            update(null, 0L);
        }

        /**
         * A null or empty list hides all three smog layers. reset() uses this path.
         */
        public void update(ArrayList<PagedItems> entryList, Long roomId) {
            if (entryList == null || entryList.size() <= 0) {
                hideMe.setVisibility(View.GONE);
                hideRival.setVisibility(View.GONE);
                hideProgress.setVisibility(View.GONE);
                return;
            }

            // These locals shadow the fields. this.hideMe and this.hideRival are the views.
            boolean hideRival = false;
            boolean hideMe = false;
            boolean hasHide = false;
            for (PagedItems entry : entryList) {
                if (entry.current != null && entry.current.count == 4) {
                    if (entry.total == roomId) {
                        // On this side, a local user whose id equals roomId or entry.page sets
                        // hideMe, which keeps the near-side smog hidden for them. Any other viewer
                        // of a count-4 entry here sets only hasHide, which shows it.
                        if (CommonSetting.getInstance().getSelfId() == roomId || CommonSetting.getInstance().getSelfId() == entry.page) {
                            hideMe = true;
                            hasHide = true;
                        } else {
                            hasHide = true;
                        }
                    } else {
                        hideRival = true;
                    }
                }
            }

            // When hideMe is set the near smog and progress smog are hidden, otherwise both are
            // shown.
            if (hasHide) {
                this.hideMe.setVisibility(hideMe ? View.GONE : View.VISIBLE);
                hideProgress.setVisibility(hideMe ? View.GONE : View.VISIBLE);
            } else {
                this.hideMe.setVisibility(View.GONE);
            }

            // Runs after the near-side block, so a rival count-4 entry makes the progress smog
            // visible even when hideMe hid it.
            if (hideRival) {
                this.hideRival.setVisibility(View.VISIBLE);
                this.hideProgress.setVisibility(View.VISIBLE);
            } else {
                this.hideRival.setVisibility(View.GONE);
            }

            // With no count-4 entry on either side, the progress smog is hidden.
            if (!hasHide && !hideRival) {
                this.hideProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Base for views driven through one root. Each subclass's create sets root, and release() is
     * an empty hook that subclasses override to cancel posted work or reset state.
     */
    static class PkBaseView {
        View root;

        public void hide() {
            root.setVisibility(View.GONE);
        }

        public void show() {
            root.setVisibility(View.VISIBLE);
        }

        public void release() {

        }
    }
}
