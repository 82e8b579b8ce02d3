/*
 * Tracks the signed-in user's live-streaming application status, fetched from the server by
 * ApplyStateRequestTask on the shared TaskQueue, and routes the user to the matching dialog or
 * screen. Each response stores its status, check reason, verify type and family on the single
 * shared instance, then broadcasts the status through RequestDispatcher. While the status is 0 or
 * 5, a delayed Handler message repeats the fetch every minute until the status changes,
 * stopRefresh runs or release clears the queue. applyForLive fetches first and routes on the UI
 * thread from the answer, whereas checkApply routes at once from the cached status.
 */
package com.galmeto.kkcommon.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.complib.router.ui.UIRouter;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.ErrorCode;
import com.galmeto.kkcommon.sns.parser.ApplyFamilyParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ApplyStateRequestTask;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;

public class LiveApplyHelper {

    private static LiveApplyHelper instance;

    /**
     * Family data and verifyType are written only from responses with code 0, so a failed response
     * leaves the previous values in place.
     */
    private int familyId;
    private String familyName;
    private String bindPhone;
    private long cachedUserId;
    private int verifyType;
    /**
     * Overwritten on every response, including failed ones.
     */
    private String checkReason;
    /**
     * -100 is the starting value, and the routing code also treats it as a status that leads to
     * the actor-apply page or the bind-phone dialog. Before the first response, checkApply
     * therefore behaves as if the server had returned -100.
     */
    public int applyState = -100;
    public boolean needsRefresh = false;
    public boolean pending = false;
    /**
     * One minute between polls while the status is 0 or 5.
     */
    private final int retryDelayMs = 60000;
    private final int refreshWhat = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the helper, so the
     * first getInstance call must run on a thread with a Looper or construction throws. Fetches
     * triggered by messages run on that thread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    // msg.obj is the application Context from scheduleRefresh, or null when the
                    // message came from refreshNow.
                    fetchApplyState((Context) msg.obj);
                    break;
            }
        }
    };

    private LiveApplyHelper() {
        // Stored so that later fetches and refreshIfNeeded can tell whether a different account is
        // now signed in.
        cachedUserId = com.galmeto.kkcommon.CommonSetting.getInstance().getSelfId();
    }

    public static LiveApplyHelper getInstance() {
        // Double-checked locking. The outer check skips the lock once the helper exists, and the
        // inner check stops two threads that both saw null from creating two helpers.
        if (instance == null) {
            synchronized (LiveApplyHelper.class) {
                if (instance == null) {
                    instance = new LiveApplyHelper();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Dropping pending messages stops a scheduled poll from firing on the discarded
            // helper. The next getInstance builds a fresh helper whose status is back to -100.
            instance.uiHandler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public void refresh(Context context) {
        refreshIfNeeded(context);
    }

    public void refreshIfNeeded(Context context) {
        if (!com.galmeto.kkcommon.CommonSetting.getInstance().needsLogin()) {
            long currentId = com.galmeto.kkcommon.CommonSetting.getInstance().getSelfId();
            // For the same user with status 1, -1 or 6, no request is sent. A different account or
            // any other status triggers a fetch. Nothing happens while login is required.
            if (cachedUserId == currentId) {
                if (applyState == 1 || applyState == -1 || applyState == 6) {
                    return;
                }
            }
            fetchApplyState(context);
        }
    }

    public void stopRefresh() {
        cancelScheduledRefresh();
    }

    private void fetchApplyState(Context context) {
        if (com.galmeto.kkcommon.CommonSetting.getInstance().needsLogin()) {
            return;
        }
        if (com.galmeto.kkcommon.CommonSetting.getInstance().getToken() == null) {
            return;
        }
        // Keeps cachedUserId on the current account so that refreshIfNeeded compares against the
        // account of the latest fetch.
        long currentId = com.galmeto.kkcommon.CommonSetting.getInstance().getSelfId();
        if (cachedUserId != currentId) {
            cachedUserId = com.galmeto.kkcommon.CommonSetting.getInstance().getSelfId();
        }
        // bindPhone is read from getSignature. The routing code treats an empty value as a reason
        // to show the bind-phone dialog.
        bindPhone = com.galmeto.kkcommon.CommonSetting.getInstance().getSignature();
        ApplyStateRequestTask statusTask = new ApplyStateRequestTask(context, new ResultCallback<ApplyFamilyParser>() {
            @Override
            public void onResult(ApplyFamilyParser data) {
                // Status and reason are stored whatever the code. Family data and verifyType are
                // stored only on code 0, where data.family is dereferenced directly.
                applyState = data.status;
                checkReason = data.checkReason;
                if (data.getCode() == 0) {
                    verifyType = data.verifyType;
                    familyId = data.family.familyId;
                    familyName = data.family.familyName;
                    // Each response with status 0 or 5 schedules the next fetch a minute later,
                    // which keeps polling going.
                    if (applyState == 0 || applyState == 5) {
                        scheduleRefresh(context);
                    }
                }
                // Every response is broadcast, including failures, with whatever status was
                // parsed.
                notifyApplyState(applyState);
            }
        });
        TaskQueue.getInstance().add(statusTask);
    }

    public void notifyApplyState(int state) {
        RequestDispatcher.getInstance().sendRequest(-65529, new Integer[]{state});
    }

    private void cancelScheduledRefresh() {
        uiHandler.removeMessages(refreshWhat);
    }

    private void scheduleRefresh(Context context) {
        // A helper dropped by release may still receive a late response. This check stops it from
        // restarting polling.
        if (instance != this) {
            return;
        }
        // Removing first keeps at most one poll pending, so repeated responses do not stack
        // timers.
        uiHandler.removeMessages(refreshWhat);
        // The message holds the application Context until it is delivered or removed.
        Message msg = uiHandler.obtainMessage(refreshWhat,
                context == null ? null : context.getApplicationContext());
        uiHandler.sendMessageDelayed(msg, retryDelayMs);
    }

    public void refreshNow() {
        // Replaces any scheduled poll with an immediate one. The message carries no object, so
        // fetchApplyState receives a null Context.
        uiHandler.removeMessages(refreshWhat);
        uiHandler.sendEmptyMessage(refreshWhat);
    }

    public void applyForLive(Context context, ApplyCallback callback, boolean finishAfter, boolean fromTask) {
        // The dialog is shown before the network check and is dismissed on each exit path: no
        // network, the two error codes, the routing runnable, or a rejected task.
        LoadingProgressDialog loadingDialog = new LoadingProgressDialog(context);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(context.getString(R.string.kk_loading));
        loadingDialog.show();
        // A network type of 0 is treated as offline, and no request is sent.
        if (CommonUtil.getNetworkType(context) == 0) {
            loadingDialog.dismiss();
            CommonUtil.showToast(context.getString(R.string.kk_error_no_network));
        } else {
            long currentId = com.galmeto.kkcommon.CommonSetting.getInstance().getSelfId();
            if (cachedUserId != currentId) {
                cachedUserId = com.galmeto.kkcommon.CommonSetting.getInstance().getSelfId();
            }
            bindPhone = com.galmeto.kkcommon.CommonSetting.getInstance().getSignature();
            TaskQueue taskQueue = TaskQueue.getInstance();
            // The callback casts context to Activity and posts work through runOnUiThread, so
            // context must be an Activity.
            ApplyStateRequestTask task = new ApplyStateRequestTask(context, new ResultCallback<ApplyFamilyParser>() {
                @Override
                public void onResult(ApplyFamilyParser data) {
                    applyState = data.status;
                    checkReason = data.checkReason;
                    if (data.getCode() == 0) {
                        familyId = data.family.familyId;
                        familyName = data.family.familyName;
                        verifyType = data.verifyType;
                        if (applyState == 0 || applyState == 5) {
                            scheduleRefresh(context);
                        }
                    } else if (data.getCode() == 30001005 || data.getCode() == 30001007) {
                        // These two codes are forwarded as APPLY_STATE_ERROR with the code
                        // attached. The method then returns after dismissing, so no status
                        // broadcast or routing happens for them.
                        RequestDispatcher.getInstance().sendRequest(ErrorCode.APPLY_STATE_ERROR,
                                new Long[]{data.getCode()});
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                        return;
                    }
                    notifyApplyState(applyState);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // Branch order matters. Statuses 0, 5, 7, -1 and 6 are taken before
                            // the rank check, so the "applyState > 0 && rank level 1" branch
                            // catches values such as 1 to 4. With rank level 1, a status of 1 goes
                            // there and never reaches openApplyPass.
                            if (applyState == -4) {
                                CommonUtil.showSingleButtonDialog(context,
                                        context.getString(R.string.kk_apply_can_not, checkReason));
                            } else if (applyState == -100) {
                                // For -100 with an empty bindPhone, the bind-phone dialog is shown
                                // instead of the apply page.
                                if (TextUtils.isEmpty(bindPhone)) {
                                    showBindPhoneDialog(context, applyState, fromTask, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onApplyAlreadySubmitted();
                                    }
                                    // finishAfter opens the apply page and then finishes the
                                    // calling Activity.
                                    if (finishAfter) {
                                        openActorApplyFallback(context);
                                        ((Activity) context).finish();
                                    } else {
                                        openActorApply(context);
                                    }
                                }
                            } else if (applyState == 0 || applyState == 7 || applyState == 5) {
                                openApplyState(context, applyState, familyId, familyName);
                            } else if (applyState == -1 || applyState == 6) {
                                openApplyStateWithReason(context);
                            } else if (applyState == -3) {
                                CommonUtil.showMessageDialogById(context, R.string.main_apply_live_for_other);
                            } else if (applyState > 0 && com.galmeto.kkcommon.CommonSetting.getInstance().getUserRankLevel() == 1) {
                                if (TextUtils.isEmpty(bindPhone)) {
                                    showBindPhoneDialog(context, applyState, fromTask, callback);
                                } else if (callback != null) {
                                    callback.onApplyPendingReview();
                                }
                            } else if (applyState == 1) {
                                if (TextUtils.isEmpty(bindPhone)) {
                                    showBindPhoneDialog(context, applyState, fromTask, callback);
                                } else {
                                    CommonUtil.openApplyPass(context);
                                }
                            } else if (applyState == -6) {
                                // 在黑名单中，禁止申请
                                CommonUtil.showMessageDialogById(context,
                                    R.string.apply_in_identify_black_list);
                            }
                        }
                    });
                }
            });
            // A false result means the task was not queued, so no callback will dismiss the dialog
            // and it is dismissed here.
            if (!taskQueue.add(task)) {
                loadingDialog.dismiss();
            }
        }
    }

    private void openApplyState(Context context, int applyState, int familyId, String familyName) {
        try {
            Intent intent;
            // The activity is loaded by class name, so a missing class only prints a stack trace
            // and nothing opens. verifyType comes from the field, while the other extras come from
            // the arguments.
            Class<?> cz = Class.forName("com.galmeto.meshow.push.apply.ApplyStateActivity");
            intent = new Intent(context, cz);
            intent.putExtra("applystate", applyState);
            intent.putExtra("familyId", familyId);
            intent.putExtra("familyName", familyName);
            intent.putExtra("verifyType", verifyType);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller hooks. onApplyReady runs just before the bind-phone dialog. onApplyAlreadySubmitted
     * runs for status -100 with a non-empty bindPhone. onApplyPendingReview runs in the
     * positive-status, rank-1 branch when bindPhone is set.
     */
    public interface ApplyCallback {
        void onApplyReady();
        void onApplyAlreadySubmitted();
        void onApplyPendingReview();
    }

    public boolean checkApply(Context context) {
        boolean pendingPass = false;
        // The refresh is asynchronous, so the branches below read the status cached before this
        // call. The new result arrives later through the broadcast.
        refreshNow();
        if (applyState == -4) {
            CommonUtil.showSingleButtonDialog(context,
                    context.getString(R.string.kk_apply_can_not, checkReason));
        } else if (applyState == -100) {
            if (TextUtils.isEmpty(bindPhone)) {
                showBindPhoneDialog(context, applyState, false, null);
            } else {
                openActorApply(context);
            }
        } else if (applyState == 0 || applyState == 7 || applyState == 5) {
            openApplyState(context, applyState, familyId, familyName);
        } else if (applyState == -1 || applyState == 6) {
            openApplyStateWithReason(context);
        } else if (applyState == -3) {
            CommonUtil.showMessageDialogById(context, R.string.main_apply_live_for_other);
        } else if (applyState > 0 && com.galmeto.kkcommon.CommonSetting.getInstance().getUserRankLevel() == 1) {
            // Only this branch returns true, leaving the rank-1 case to the caller. Statuses 5, 6
            // and 7 never reach it because earlier branches take them.
            pendingPass = true;
        } else if (applyState == 1) {
            CommonUtil.openApplyPass(context);
        } else if (applyState == -6) {
            // 在黑名单中，禁止申请
            CommonUtil.showMessageDialogById(context,
                R.string.apply_in_identify_black_list);
        }
        return pendingPass;
    }

    private void showBindPhoneDialog(Context context, int applyStatus, boolean fromTask, ApplyCallback callback) {
        // The callback runs before the dialog is built, whether or not the user goes on to bind.
        if (callback != null) {
            callback.onApplyReady();
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // When the call comes from a task, only a message is set. Otherwise a title and a message
        // resource are used.
        if (!fromTask) {
            builder.setTitle(context.getString(R.string.kk_bindphone_apply_title))
                    .setMessageRes(R.string.kk_bindphone_apply_info);
        } else {
            builder.setMessage(context.getString(R.string.kk_bindphone_apply_info_from_task));
        }
        CommonDialog dialog = builder.setPositiveButton(
                context.getString(R.string.kk_bindphone_apply_ok),
                commonDialog -> {
                    try {
                        Intent intent = new Intent(context,
                                (Class<?>) Class.forName("com.galmeto.kk.retrievepw.ForgotPassWordActivity"));
                        // The extras pass the SMS type, a back-class name and the status at the
                        // time the dialog was built to the target screen.
                        intent.putExtra("phoneSmsType", 40000025);
                        intent.putExtra("backclass", "ApplyLiveHelper");
                        intent.putExtra("applyStatus", applyStatus);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButtonText(context.getString(R.string.kk_next_time))
                .build();
        dialog.show();
    }

    private void openActorApply(Context context) {
        try {
            // Routed by URI through UIRouter. Any exception is swallowed, so a failed route opens
            // nothing and shows no message.
            UIRouter.getInstance().openUri(context, "KKComp://meshowpush/actorApply", null);
        } catch (Exception ignored) {
        }
    }

    private void openApplyStateWithReason(Context context) {
        try {
            Intent intent = new Intent(context,
                    (Class<?>) Class.forName("com.galmeto.meshow.push.apply.ApplyStateActivity"));
            // Unlike openApplyState, this reads checkReason and applyState from the fields and
            // adds no family data.
            intent.putExtra("checkReason", checkReason);
            intent.putExtra("applystate", applyState);
            intent.putExtra("verifyType", verifyType);
            context.startActivity(intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    private void openActorApplyFallback(Context context) {
        try {
            // Opens the same URI as openActorApply, with the same exception handling.
            UIRouter.getInstance().openUri(context, "KKComp://meshowpush/actorApply", null);
        } catch (Exception ignored) {
        }
    }
}
