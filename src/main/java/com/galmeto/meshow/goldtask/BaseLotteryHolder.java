package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;

import java.util.List;

/**
 * The task page: the day's sign-in strip and the task list, in the list panel a subclass
 * creates, inside the page's root layout.
 */
public abstract class BaseLotteryHolder extends TaskViewBase {

    public interface OnTaskClickListener {
        /** A finished task's reward is claimed. */
        void onTaskClick(long taskId);

        /** An unfinished task is started. */
        void onTaskReward(long taskId);
    }

    private final BaseTaskRecycler recyclerPanel;

    public BaseLotteryHolder(Context context, View rootView) {
        super(context, rootView);
        RelativeLayout rootLayout = rootView instanceof RelativeLayout ? (RelativeLayout) rootView : null;
        bindRootLayout(rootLayout);
        recyclerPanel = createRecyclerPanel();
        if (rootLayout != null) {
            rootLayout.addView(recyclerPanel.getView(), new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected abstract BaseTaskRecycler createRecyclerPanel();

    protected abstract void bindRootLayout(RelativeLayout rootLayout);

    public void setListeners(OnTaskClickListener taskListener, PayGoldView.OnDayTakeListener dayTakeListener) {
        recyclerPanel.setListeners(taskListener, dayTakeListener);
    }

    /**
     * The tasks to show and the sign-in state; null leaves that part empty.
     */
    public void setTaskData(List<RankItem> items, SeatConfig signInfo) {
        recyclerPanel.setTaskData(items, signInfo);
    }

    /**
     * New states of tasks, matched by id.
     */
    public void setCompletedTasks(List<RankItem> completed) {
        recyclerPanel.setCompletedTasks(completed);
    }
}
