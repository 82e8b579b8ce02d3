/*
 * Runs the in-room treasure box: a countdown pop, opening it, and the result popup. showBoxPop
 * shows a BoxPopLayout, starts a Timer that feeds progress ticks, and queues message 1 on a
 * main-looper Handler for when the countdown ends. A tap or tryOpenBox either hands opening to
 * BoxListener or calls requestBoxData. Server replies and onBoxResultReceived are turned into
 * handler messages: 2 shows the result popup, 3 shows a failure toast, and 4 re-queries. The
 * opening flag blocks a second open while one is pending. autoPopEnabled lets one requestBoxData
 * response be dropped. boxListener is told when the pop and the result popup appear and disappear.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.ResourcePackage;
import com.galmeto.kkcommon.struct.RoomTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ListenerDispatcher;
import com.galmeto.kkcommon.util.ResourceDownloadManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BoxPopLayout;
import com.galmeto.meshow.room.poplayout.BoxResultPopup;
import com.galmeto.meshow.room.sns.httpparser.BoxResultParser;
import com.galmeto.meshow.room.sns.req.GetUserTagReq;
import com.galmeto.meshow.room.sns.req.UserRelationRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Content 直播间开宝箱的逻辑管理
 */
public class RoomBoxPopManager extends BaseManager implements ListenerDispatcher.VisibilityListener {
    private static final String TAG = "RoomBoxPopManager";

    private BoxPopLayout boxPopLayout;
    private long roomId;
    private BoxResultPopup boxResultPopup;
    private RoomTask openedBox; // 开完宝箱的信息

    private Context context;
    private View anchorView;
    private RoomPopup playerController;

    /**
     * Resting offset of the box container, captured in showBoxPop. showBoxPanel and hideBoxPanel
     * slide between this value and -500.
     */
    private float boxTranslationY;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Incremented on the Timer thread and passed straight to setProgress, so the progress value is
     * a tick count and not a percentage.
     */
    private int tickCount = 0;
    private final int unitSecond = 1;
    private final int unitMinute = 2;
    private final int unitHour = 3;
    private final int unitDay = 4;
    private final int unitWeek = 5;

    /**
     * True from a tap until a result, a failure or hideBoxPop. While it is true, the click
     * listener and tryOpenBox do nothing.
     */
    private boolean opening = false;
    private boolean openFinished = false;
    /**
     * Starts true, meaning hidden until onShown arrives. Message 2 reads it to decide whether to
     * pause the result animation.
     */
    private boolean hidden = true;
    private RoomCallbacks.BoxListener boxListener;

    public RoomBoxPopManager(Context context, RoomPopup playerController,
                             View anchorView, RoomCallbacks.BoxListener callback) {
        super();
        this.context = context;
        this.anchorView = anchorView;
        this.playerController = playerController;
        this.boxListener = callback;

        // Registers for onShown and onHidden. onDestroy removes the registration.
        ListenerDispatcher.addListener(this);

        // 提前检测下宝箱相关资源是否存在，不存在去下载
        Log.i(TAG, "check box res");
        boxResources = ResourceDownloadManager.getInstance().getBundleItems();
        // Only the first resource package is checked, for the box image under its baseDir. A
        // missing list, package or file triggers a fresh bundle-list request.
        if (boxResources == null || boxResources.get(0) == null
                || !CommonUtil.fileExists(boxResources.get(0).getBaseDir() + "kk_box_inroom.png")) {
            ResourceDownloadManager.getInstance().requestBundleList();
        }
    }

    private List<ResourcePackage> boxResources;
    private RoomTask boxInfo; // 宝箱的基础信息

    /**
     * 开宝箱成功的弹窗
     *
     * @param activityBean
     */
    public void setOpenedBox(RoomTask activityBean) {
        openedBox = activityBean;
        // The popup is built and shown in message 2 on the main looper, whatever thread this is
        // called from.
        handler.sendEmptyMessage(2);
    }

    /**
     * 查询开宝箱的结果
     */
    private void requestOpenedBox() {
        // Queries the open result by the box title. Code 0 with a box goes to message 2, code
        // 40000007 goes to message 3, and any other code is ignored. This request is made only
        // from message 4.
        TaskQueue.getInstance().add(new GetUserTagReq(context, boxInfo.getTitle(), new ResultCallback<BoxResultParser>() {
            @Override
            public void onResult(BoxResultParser result) throws Exception {
                long resCode = result.getResultCode();
                if (resCode == 0) {
                    openedBox = result.getBox();
                    if (openedBox != null)
                        handler.sendEmptyMessage(2);
                } else if (resCode == 40000007L) {
                    // Message 3 shows the failure toast and hides the pop.
                    handler.sendEmptyMessage(3);
                }
            }
        }));
    }

    /**
     * Bound to the main looper, so every case runs on the main thread in the order the messages
     * were queued.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新宝箱的倒计时
                case 1:
                    // Message 1 arrives updateTime ms after showBoxPop. openState 0 closes the
                    // pop, and openState 1 may start an automatic open. Any other state leaves the
                    // pop and the timer running.
                    if (boxInfo.getOpenState() == 0) {
                        hideBoxPop();
                        cancelTimer();
                    } else if (boxInfo.getOpenState() == 1) {
                        // The automatic open happens only for a logged-out user. A logged-in user
                        // just has the pop closed when the countdown ends.
                        if (!AppSettings.getInstance().isLoggedIn()) {
                            startOpeningBox();
                            if (isManagerShown()) {
                                // The box data is requested only while the manager is shown and no
                                // result popup exists. Otherwise the pop is closed without asking.
                                if (null == boxResultPopup) {
                                    requestBoxData();
                                } else {
                                    hideBoxPop();
                                    cancelTimer();
                                }
                            } else {
                                hideBoxPop();
                                cancelTimer();
                            }
                        } else {
                            hideBoxPop();
                            cancelTimer();
                        }
                    }
                    break;
                // 展示开宝箱结果的弹窗
                case 2:
                    // An existing popup is reused, and only its box info and dismiss listener are
                    // refreshed.
                    if (boxResultPopup == null) {
                        boxResultPopup = new BoxResultPopup(
                                context, playerController, new RoomBottomPanel.DismissListener() {
                            @Override
                            public void onDismiss() {
                                boxResultPopup.dismiss();
                            }
                        });
                    }
                    // On dismiss the popup is torn down and the field is nulled, so the next
                    // message 2 builds a new one. The null check covers a second dismiss after
                    // teardown.
                    boxResultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (boxResultPopup == null)
                                return;

                            boxResultPopup.stopAnim();
                            boxResultPopup.release();
                            boxResultPopup.clearViews();
                            boxResultPopup.recycle();
                            boxResultPopup = null;
                            if (boxListener != null)
                                boxListener.onBoxResultDismissed();
                        }
                    });
                    boxResultPopup.setBoxInfo(openedBox);
                    boxResultPopup.showAt(anchorView);
                    // On a wide screen the result animation starts paused while the room is
                    // hidden, and onShown resumes it later.
                    if (AppEnvironment.isScreenWiderThanBase() && hidden) {
                        boxResultPopup.pauseAnim();
                    }
                    // Showing a result closes the countdown pop and its timer and clears opening,
                    // so the box can be opened again.
                    hideBoxPop();
                    cancelTimer();
                    opening = false;
                    if (boxListener != null)
                        boxListener.onBoxResultShown();

                    break;
                // 请求开宝箱失败，不能够显示开宝箱结果的弹窗
                case 3:
                    // Failure path: the toast is shown, the pop is closed and opening is cleared,
                    // with no result popup.
                    CommonUtil.showToast(R.string.kk_meshow_open_box_failed);
                    hideBoxPop();
                    cancelTimer();
                    opening = false;
                    break;
                // 重新查询开宝箱的结果
                case 4:
                    // Delayed re-query, queued when the server reports the box as finished.
                    // onBoxResultReceived removes this message if the result arrives first.
                    requestOpenedBox();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 请求开宝箱结果，更新宝箱状态：已经开启
     */
    private void requestBoxData() {
        // Asks the server to open the box for its title and time window. The result codes are
        // mapped to handler messages below.
        TaskQueue
                .getInstance()
                .add(
                        new UserRelationRequest(context, boxInfo.getTitle(), boxInfo.getStartTime(), boxInfo.getEndTime(),
                                new ResultCallback<BoxResultParser>() {
                                    @Override
                                    public void onResult(
                                            BoxResultParser result)
                                            throws Exception {
                                        long resCode = result.getResultCode();
                                        // While autoPopEnabled is false, one response is dropped
                                        // and the flag is set back to true, so only the next
                                        // response is handled. tryOpenBox clears the flag just
                                        // before calling this method, so its own response is the
                                        // one dropped.
                                        if (!autoPopEnabled) {
                                            autoPopEnabled = true;
                                            return;
                                        }

                                        if (resCode == 0) {
                                            openedBox = result.getBox();
                                            if (openedBox != null) {
                                                if (openedBox.isFinished()) {
                                                    // The re-query waits createTime * 2 ms, for example
                                                    // 6000 ms when createTime is 3000. The 2L keeps the
                                                    // product in long arithmetic.
                                                    handler.sendEmptyMessageDelayed(4, boxInfo.getCreateTime() * 2L);
                                                } else {
                                                    handler.sendEmptyMessage(2);
                                                }
                                            }
                                        } else if (resCode == 40000004L) {
                                            // Code 40000004 still shows the result popup, using an
                                            // empty task whose progress is 0.
                                            openedBox = new RoomTask();
                                            openedBox.setProgress(0);
                                            handler.sendEmptyMessage(2);
                                        } else {
                                            handler.sendEmptyMessage(3);
                                        }
                                    }
                                }));
    }

    /**
     * 直播间信息返回，如果是切换房间，直接隐藏宝箱
     */
    @Override
    public void onRoomInfo(GiftListInfo room) {
        // Only a change of room id hides the pop. autoPopEnabled is reset in every case, including
        // a null room.
        if (room != null) {
            if (roomId != room.getRoomId()) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBoxPop();
                    }
                });
                roomId = room.getRoomId();
            }
        }
        autoPopEnabled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The visibility listener is removed before teardown, so no onShown or onHidden reaches a
        // released popup.
        ListenerDispatcher.removeListener(this);

        autoPopEnabled = true;
        // hideBoxPop runs before release, so onBoxPopHidden reaches the listener before release
        // nulls it.
        hideBoxPop();
        release();
    }

    /**
     * 释放资源
     */
    public void release() {
        if (boxResultPopup != null) {
            boxResultPopup.release();
            boxResultPopup = null;
        }

        // After the listener is dropped and the popup dismissed, all queued handler messages are
        // removed. This keeps messages 1 to 4 from running after context and playerController are
        // nulled, and the manager is not usable after this.
        boxListener = null;

        if (playerController != null && playerController.isShowing()) {
            playerController.dismissPopup();
        }

        // empty all task
        handler.removeCallbacksAndMessages(null);

        opening = false;

        playerController = null;
        context = null;

    }

    /**
     * 隐藏宝箱的pop显示，释放本地相关资源
     */
    public void hideBoxPop() {
        // Safe to call repeatably. It always stops the timer, but onBoxPopHidden fires only when a
        // layout was actually released.
        opening = false;
        cancelTimer();
        if (boxPopLayout != null) {
            boxPopLayout.release();
            boxPopLayout = null;
            if (boxListener != null)
                boxListener.onBoxPopHidden();
        }
    }

    public boolean isBoxPopShowing() {
        return boxPopLayout != null;
    }

    public boolean isBoxReadyToOpen() {
        if (boxPopLayout != null) {
            return boxPopLayout.isReady();
        }
        return false;
    }

    public void showBoxPop(RoomTask boxT, boolean readyNow) {
        // boxInfo is always replaced, but an existing layout is reused, so boxT reaches the
        // layout's constructor only when no pop is showing.
        boxInfo = boxT;
        tickCount = 0;
        if (boxPopLayout == null) {
            boxPopLayout = new BoxPopLayout(context, boxT, anchorView);
        }
        boxPopLayout.setReady(readyNow);
        boxPopLayout.setClickListener(boxClickListener);
        boxPopLayout.showBox();
        if (boxListener != null)
            boxListener.onBoxPopShown();
        // The offset is read right after showBox() so the panel animations return to where the box
        // was placed.
        boxTranslationY = boxPopLayout.getContainer().getTranslationY();

        // The message that ends the countdown. It is sent before the timer is rebuilt and is not
        // tied to the timer ticks.
        handler.sendEmptyMessageDelayed(1, boxT.getUpdateTime());
        // The old timer is cancelled first, so only one timer ever feeds setProgress.
        cancelTimer();
        timer = new Timer();
        // Runs on the Timer's own thread. The period is updateTime / 100, so with an updateTime of
        // 10000 it ticks every 100 ms and reaches about 100 when message 1 fires. The updateTime
        // must be at least 100, since Timer.schedule rejects a period of 0.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (boxPopLayout != null) {
                    boxPopLayout.setProgress(tickCount);
                }

                tickCount = tickCount + 1;
            }
        };

        // 宝箱的倒计时
        timer.schedule(timerTask, 0, boxT.getUpdateTime() / 100);

    }

    public boolean isAutoPopEnabled() {
        return autoPopEnabled;
    }

    public void setAutoPopEnabled(boolean autoPopEnabled) {
        this.autoPopEnabled = autoPopEnabled;
    }

    private boolean autoPopEnabled = true;

    /**
     * 开宝箱操作
     */
    public void tryOpenBox() {
        // Unlike a tap, this never sets opening. When the box is ready the open is handed to the
        // listener. Otherwise, for a user who needs no login, the box data is requested with
        // autoPopEnabled false, so that response is dropped.
        if (!opening) {
            if (boxPopLayout != null && boxPopLayout.isReady()) {
                if (boxListener != null) {
                    autoPopEnabled = false;
                    boxListener.openBox();
                }
            } else {
                if (boxListener != null) {
                    if (!boxListener.needLogin()) {
                        autoPopEnabled = false;
                        requestBoxData();
                    }
                }
            }
        }
    }

    /**
     * 开宝箱结果返回
     */
    public void onBoxResultReceived(RoomTask boxT) {
        if (opening) {
            // A direct result makes the pending re-query unnecessary, so message 4 is removed
            // before the result is shown. Results that arrive while not opening are ignored.
            handler.removeMessages(4);
            openedBox = boxT;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 开宝箱等待逻辑
     */
    private void startOpeningBox() {
        // Message 1 and the timer are stopped so the countdown cannot close the pop while the open
        // is pending. Progress is then pinned at 100 under the "opening" label. This relies on
        // boxPopLayout being non-null.
        handler.removeMessages(1);
        cancelTimer();
        boxPopLayout.setLabelText(R.string.kk_meshow_opening_box);
        tickCount = 0;
        boxPopLayout.setProgress(100);
    }


    /**
     * A tap sets opening and keeps autoPopEnabled true, so requestBoxData's response is shown. A
     * ready box goes to the listener, and otherwise the local opening state starts before the
     * request.
     */
    private View.OnClickListener boxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!opening) {
                if (boxPopLayout != null && boxPopLayout.isReady()) {
                    opening = true;
                    if (boxListener != null) {
                        autoPopEnabled = true;
                        boxListener.openBox();
                    }
                } else {
                    if (boxListener != null) {
                        if (!boxListener.needLogin()) {
                            opening = true;
                            autoPopEnabled = true;
                            startOpeningBox();
                            requestBoxData();
                        }
                    }
                }
            }
        }
    };

    /**
     * 退出直播间的时候，置为默认开自动可开的宝箱
     */
    @Override
    public void onExit() {
        super.onExit();
        autoPopEnabled = true;
        // Queued messages are cleared before hiding, so a pending countdown or result cannot
        // reopen anything after leaving the room.
        handler.removeCallbacksAndMessages(null);
        hideBoxPop();
        cancelTimer();
    }

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        // Both objects are cancelled and nulled, so this may be called any number of times.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onHidden() {
        // hidden starts true, so a result shown before the first onShown is paused when
        // isScreenWiderThanBase() is true.
        hidden = true;
        if (boxResultPopup != null) {
            boxResultPopup.pauseAnim();
        }
    }

    @Override
    public void onShown() {
        // Resumes a result animation that onHidden or the wide-screen check in message 2 paused.
        hidden = false;
        if (boxResultPopup != null) {
            boxResultPopup.resumeAnim();
        }
    }

    public void showBoxPanel() {
        // In the background the container jumps straight to its resting offset with no animation.
        if (KKCommonApplication.getInstance().isInBackground()) {
            if (boxPopLayout != null) {
                boxPopLayout.getContainer().setTranslationY(boxTranslationY);
            }
        } else {
            if (boxPopLayout != null) {
                // Slides in over 300 ms from -500 to the stored offset. The null check in the
                // listener stops updates once the pop is released mid-animation.
                ValueAnimator animator = ValueAnimator.ofFloat(-500, boxTranslationY);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (boxPopLayout != null) {
                            boxPopLayout.getContainer().setTranslationY((Float) animation.getAnimatedValue());
                        }
                    }
                });
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    public void hideBoxPanel() {
        if (boxPopLayout != null) {
            // The reverse slide, from the resting offset up to -500, over 300 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(boxTranslationY, -500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (boxPopLayout != null) {
                        boxPopLayout.getContainer().setTranslationY((Float) animation.getAnimatedValue());
                    }
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }
}
