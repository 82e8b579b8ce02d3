/*
 * Shows the task page's list in one vertical RecyclerView: an optional sign-in row at position 0
 * followed by one row per task. setTaskData replaces the data and setCompletedTasks updates task
 * levels in place. The sign-in row's horizontal day strip is a BaseTaskTabStyle adapter. It is
 * created lazily by the first SignInHolder, and the listeners and sign-in config are passed to it
 * then or at once if it already exists. Subclasses provide the row views, the styling hooks and
 * the tab style.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the task page: a sign-in row with the days of the sign-in (drawn by the tab style
 * a subclass creates) when there is a sign-in, then one row per task. A task row shows the
 * task's icon, name and gold; its button claims the gold of a finished task (status 1) or starts
 * an unfinished one (status 0), and is off once the gold is taken (status 2); TaskListParser
 * puts a task's status in level.
 */
public abstract class BaseTaskRecycler {
    /**
     * Row type used only for position 0, and only while signInfo is non-null.
     */
    private static final int TYPE_SIGN_IN = 0;
    private static final int TYPE_TASK = 1;

    protected Context context;
    private final RecyclerView recyclerView;
    private final TaskAdapter adapter = new TaskAdapter();
    /**
     * Holds its own copy of the references passed to setTaskData, so later changes to the caller's
     * list do not reach the adapter.
     */
    private final List<RankItem> tasks = new ArrayList<>();
    /**
     * Null means there is no sign-in row, which shifts every task row up by one.
     */
    private SeatConfig signInfo;
    /**
     * Null until the first sign-in row is built; setters check for null and hand it their state
     * when it exists.
     */
    private BaseTaskTabStyle tabStyle;
    private BaseLotteryHolder.OnTaskClickListener taskListener;
    private PayGoldView.OnDayTakeListener dayTakeListener;

    public BaseTaskRecycler(Context context) {
        this.context = context;
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The view should hold the ids icon, title, gold and btn; any that are missing come back null
     * and are skipped when binding.
     */
    protected abstract View createItemView(ViewGroup parent);

    /**
     * The view should hold a RecyclerView with id recycler_view for the day strip; without it the
     * strip is never attached.
     */
    protected abstract View createSignInItemView(ViewGroup parent);

    protected abstract void bindItemBackground(TextView titleView);

    protected abstract void bindItemTextColor(TextView titleView);

    protected abstract void bindRecyclerView(RecyclerView recyclerView);

    protected abstract int getBackgroundColor();

    protected abstract BaseTaskTabStyle createTabStyle();

    public View getView() {
        // styled here, not in the constructor: the subclass's own fields are set by then
        recyclerView.setBackgroundColor(getBackgroundColor());
        bindRecyclerView(recyclerView);
        return recyclerView;
    }

    public void setListeners(BaseLotteryHolder.OnTaskClickListener taskListener,
                             PayGoldView.OnDayTakeListener dayTakeListener) {
        this.taskListener = taskListener;
        this.dayTakeListener = dayTakeListener;
        // If the strip does not exist yet, SignInHolder passes dayTakeListener to it on creation.
        if (tabStyle != null) {
            tabStyle.setDayTakeListener(dayTakeListener);
        }
    }

    /**
     * A null items list clears all task rows, and a null signInfo removes the sign-in row. The
     * RankItem objects are shared with the caller, so setCompletedTasks later changes their level
     * in place.
     */
    public void setTaskData(List<RankItem> items, SeatConfig signInfo) {
        tasks.clear();
        if (items != null) {
            tasks.addAll(items);
        }
        this.signInfo = signInfo;
        if (tabStyle != null) {
            tabStyle.setSignInfo(signInfo);
        }
        adapter.notifyDataSetChanged();
    }

    public void setCompletedTasks(List<RankItem> completed) {
        if (completed == null || completed.isEmpty()) {
            return;
        }
        boolean changed = false;
        // The inner loop does not stop at the first match, so every task with the same id gets the
        // new level.
        for (RankItem done : completed) {
            if (done == null) {
                continue;
            }
            for (RankItem task : tasks) {
                if (task.id == done.id) {
                    task.level = done.level;
                    changed = true;
                }
            }
        }
        // The whole list always goes to the strip, even when no task matched, because the sign-in
        // entry is found there by activity id and the strip refreshes itself.
        if (tabStyle != null) {
            tabStyle.updateTakeStatus(completed);
        }
        // Task rows are redrawn only if at least one task's level changed.
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean hasSignIn() {
        return signInfo != null;
    }

    private class TaskHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView descView;
        final TextView goldView;
        final TextView button;

        TaskHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            titleView = (TextView) view.findViewById(R.id.title);
            descView = (TextView) view.findViewById(R.id.desc);
            goldView = (TextView) view.findViewById(R.id.gold);
            button = (TextView) view.findViewById(R.id.btn);
            // Styling hooks run once when the holder is created, not on each bind.
            bindItemBackground(titleView);
            bindItemTextColor(titleView);
        }
    }

    private class SignInHolder extends RecyclerView.ViewHolder {
        SignInHolder(View view) {
            super(view);
            RecyclerView days = (RecyclerView) view.findViewById(R.id.recycler_view);
            // The first sign-in row creates the strip and gives it the listener and config that
            // were stored earlier. Later sign-in rows reuse it, so its state is kept.
            if (tabStyle == null) {
                tabStyle = createTabStyle();
                tabStyle.setDayTakeListener(dayTakeListener);
                tabStyle.setSignInfo(signInfo);
            }
            if (days != null) {
                days.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                days.setAdapter(tabStyle);
            }
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // With a sign-in config and 3 tasks there are 4 rows: row 0 is the sign-in row and
            // rows 1 to 3 map to tasks 0 to 2.
            return hasSignIn() && position == 0 ? TYPE_SIGN_IN : TYPE_TASK;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_SIGN_IN) {
                return new SignInHolder(createSignInItemView(parent));
            }
            return new TaskHolder(createItemView(parent));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Sign-in rows need no binding here; the strip gets its data through tabStyle.
            if (!(holder instanceof TaskHolder)) {
                return;
            }
            TaskHolder taskHolder = (TaskHolder) holder;
            final RankItem task = tasks.get(hasSignIn() ? position - 1 : position);
            if (taskHolder.titleView != null) {
                taskHolder.titleView.setText(task.name);
            }
            if (taskHolder.iconView != null && !TextUtils.isEmpty(task.imageUrl)) {
                Glide.with(context.getApplicationContext()).load(task.imageUrl).asBitmap().into(taskHolder.iconView);
            } else if (taskHolder.iconView != null) {
                Glide.clear(taskHolder.iconView);
                taskHolder.iconView.setImageDrawable(null);
            }
            // The task's gold amount is read from type.
            String gold = context.getString(R.string.kk_task_get_gold, String.valueOf(task.type));
            if (taskHolder.goldView != null) {
                taskHolder.goldView.setText(gold);
            }
            if (taskHolder.button != null) {
                // Level 2 gives a disabled button with the taken text, level 1 a selected button,
                // and level 0 a normal one. Both 0 and 1 show the gold text.
                taskHolder.button.setEnabled(task.level != 2);
                taskHolder.button.setSelected(task.level == 1);
                taskHolder.button.setText(task.level == 2 ? context.getString(R.string.kk_sign_state_get) : gold);
                // Both taskListener and the task's level are read at click time, so a later
                // setListeners call or an in-place level update applies without rebinding. A level
                // other than 0 or 1 does nothing on click.
                taskHolder.button.setOnClickListener(v -> {
                    if (taskListener == null) {
                        return;
                    }
                    if (task.level == 1) {
                        taskListener.onTaskClick(task.id);
                    } else if (task.level == 0) {
                        taskListener.onTaskReward(task.id);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return tasks.size() + (hasSignIn() ? 1 : 0);
        }
    }
}
