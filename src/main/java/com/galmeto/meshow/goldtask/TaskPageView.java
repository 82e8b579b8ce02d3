/*
 * Hosts a task page built on BaseGoldTaskView, where createPresenter and createModel lazily
 * produce a BaseLotteryHolder from the subclass and a TaskModel. Task data and completed tasks are
 * cached in fields and also forwarded to the presenter when it exists, so data set before the
 * presenter is created is replayed when getTaskView builds it. Task clicks and day takes from the
 * presenter are forwarded to the single OnTaskActionListener along with remark reports. Two
 * specific reward ids start extra flows instead: an app store prompt with an optional completion
 * request, and a live apply request.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.TaskCompleteReq;
import com.galmeto.kkcommon.sns.parser.CheckInParser;
import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;

import java.util.List;

public abstract class TaskPageView extends BaseGoldTaskView {

    /**
     * Optional; when it is null, task clicks and day takes are neither forwarded nor reported.
     */
    private OnTaskActionListener taskListener;
    /**
     * Cached copies that are replayed into the presenter when it is created later.
     */
    private List<RankItem> taskItems;
    private SeatConfig taskInfo;
    private List<RankItem> completedTasks;

    protected Context hostContext;

    @Override
    protected TaskViewBase createPresenter(View view) {
        return getTaskView(view);
    }

    @Override
    protected TaskModelBase createModel() {
        return getTaskAdapter();
    }

    public void setTaskListener(OnTaskActionListener taskListener) {
        this.taskListener = taskListener;
    }

    public TaskPageView(Context context) {
        super(context);
        this.hostContext = context;
    }

    public void setTaskData(List<RankItem> items, SeatConfig info) {
        taskItems = items;
        taskInfo = info;
        if (presenter != null) {
            ((BaseLotteryHolder)presenter).setTaskData(items, info);
        }
    }

    public void setCompletedTasks(List<RankItem> completed) {
        completedTasks = completed;
        if (presenter != null) {
            ((BaseLotteryHolder)presenter).setCompletedTasks(completed);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the root view's XML layout params are not applied here.
        return inflater.inflate(R.layout.kk_task_layout, null);
    }

    protected TaskModel getTaskAdapter() {
        // Created on the first request and reused after that.
        if (model == null) {
            model = new TaskModel();
        }
        return (TaskModel) model;
    }

    protected BaseLotteryHolder getTaskView(View rootView) {
        if (presenter == null) {
            // The presenter is built and wired only while it is null; right after wiring, the
            // cached task data and completed tasks are pushed into it, and later calls return the
            // existing one.
            presenter = createTaskView(rootView);
            ((BaseLotteryHolder) presenter).setListeners(new BaseLotteryHolder.OnTaskClickListener() {
                @Override
                public void onTaskClick(long taskId) {
                    // Reporting sits inside the null check, so a click with no listener leaves no
                    // remark.
                    if (taskListener != null) {
                        taskListener.onTaskAction(taskId);
                        RemarkReporter.insertNormalRemarkPairs("631", "63101", new String[]{"taskId", String.valueOf(taskId)});
                    }
                }

                @Override
                public void onTaskReward(long taskId) {
                    // Reward ids other than the two handled below do nothing here.
                    if (taskId == 10000023) {
                        new CommonDialog.Builder(hostContext)
                                .setMessage(R.string.kk_task_assess_we).setPositiveButtonRes(R.string.kk_task_encourage, dialog -> {
                            try {
                                CommonUtil.openAppStore(hostContext, hostContext.getPackageName());
                                // The completion request is sent only when this app config value
                                // is 1; on success with a non-empty task list, the presenter gets
                                // the updated completed tasks.
                                if (ConfigManager.getInstance().getAppConfig().getFollowIdsText() == 1) {
                                    TaskQueue.getInstance().add(new TaskCompleteReq(hostContext, 10000023L, new ResultCallback<CheckInParser>() {
                                        @Override
                                        public void onResult(CheckInParser parser) throws Exception {
                                            if (parser.isSuccess() && parser.tasks != null && parser.tasks.size() > 0) {
                                                if (presenter != null) {
                                                    ((BaseLotteryHolder)presenter).setCompletedTasks(parser.tasks);
                                                }
                                            }
                                        }
                                    }));
                                }
                                RemarkReporter.insertNormalPage(hostContext, "104", "10404");
                            } catch (Exception e) {
                                CommonUtil.showToast(R.string.task_shop_none);
                            }
                        }).setNegativeButtonResNoListener(R.string.kk_next_time).build().show();
                    } else if (taskId == 10000021L) {
                        // The null check skips the apply request when no helper instance is
                        // returned; of the callbacks, only onApplyReady acts, leaving a flag in
                        // the application extras.
                        LiveApplyHelper helper = LiveApplyHelper.getInstance();
                        if (helper != null) {
                            helper.applyForLive(hostContext, new LiveApplyHelper.ApplyCallback() {
                                @Override
                                public void onApplyReady() {
                                    KKCommonApplication.getInstance().putExtra("key_from_bind_phone", Boolean.valueOf(true));
                                }
                                @Override
                                public void onApplyAlreadySubmitted() {}
                                @Override
                                public void onApplyPendingReview() {}
                            }, false, true);
                        }
                    }
                }
            }, new PayGoldView.OnDayTakeListener() {
                @Override
                public void onDayTake(long take, int day) {
                    if (taskListener != null) {
                        // The activity id is passed on as the task action id, and the day is kept
                        // only for the report.
                        taskListener.onTaskAction(take);
                        RemarkReporter.insertNormalRemarkPairs("631", "63201", "taskId", String.valueOf(take), "indexDay", String.valueOf(day));
                    }
                }
            });
            ((BaseLotteryHolder)presenter).setTaskData(taskItems, taskInfo);
            ((BaseLotteryHolder)presenter).setCompletedTasks(completedTasks);
        }
        return (BaseLotteryHolder) presenter;
    }

    @Override
    public void reload() {
        // Reload simply reruns the shown callback.
        onShown();
    }

    /**
     * Subclasses supply the concrete holder; getTaskView calls this only while presenter is null.
     */
    public abstract BaseLotteryHolder createTaskView(View contentView);

    public interface OnTaskActionListener {
        void onTaskAction(long action);
    }
}
