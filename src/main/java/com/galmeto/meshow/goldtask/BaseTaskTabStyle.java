package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of the sign-in in the task list, one cell a day with its gold; a subclass gives the
 * cells their look. Today's cell takes the day's gold once the day is signed (take status 1).
 * The sign-in config holds the activity id (seatId), the gold of each day (allowedTypes), the
 * signed days counted from 1 (blockedTypes), today counted from 1 (columns) and the take status
 * (capacity: 0 not signed, 1 signed, 2 taken).
 */
public abstract class BaseTaskTabStyle extends RecyclerView.Adapter<BaseTaskTabStyle.DayHolder> {
    protected Context context;
    private SeatConfig signInfo;
    private long activityId;
    private ArrayList<Integer> goldCounts;
    private ArrayList<Integer> signedDays;
    private int todayIndex;
    private int takeStatus;
    private PayGoldView.OnDayTakeListener dayTakeListener;

    public BaseTaskTabStyle(Context context) {
        this.context = context;
    }

    /** Background of a cell's head: today's cell is the last one that counts. */
    protected abstract int getHeadBgRes(boolean isLast, boolean isAchieved);

    protected abstract int getTopBgRes();

    protected abstract int getTextColor();

    /** Background of the gold of a day that is done. */
    protected abstract int getCircleBgRes();

    /** Icon of a day whose gold is gone. */
    protected abstract int getDefaultIconRes();

    public void setDayTakeListener(PayGoldView.OnDayTakeListener dayTakeListener) {
        this.dayTakeListener = dayTakeListener;
    }

    public void setSignInfo(SeatConfig signInfo) {
        if (signInfo == null) {
            return;
        }
        this.signInfo = signInfo;
        activityId = signInfo.seatId;
        goldCounts = signInfo.allowedTypes;
        signedDays = signInfo.blockedTypes;
        todayIndex = signInfo.columns;
        takeStatus = signInfo.capacity;
        notifyDataSetChanged();
    }

    /**
     * Takes the status of the entry for the current activity, if there is one.
     */
    public void updateTakeStatus(List<RankItem> list) {
        if (list == null || signInfo == null) {
            return;
        }
        for (RankItem item : list) {
            if (item != null && item.id == activityId) {
                signInfo.capacity = item.level;
                takeStatus = item.level;
                notifyDataSetChanged();
                return;
            }
        }
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final LinearLayout itemBody;
        final RelativeLayout topView;
        final ImageView goldIcon;
        final TextView bottomText;
        final TextView statusText;

        DayHolder(View view) {
            super(view);
            itemBody = (LinearLayout) view.findViewById(R.id.item_body);
            topView = (RelativeLayout) view.findViewById(R.id.top_view);
            goldIcon = (ImageView) view.findViewById(R.id.gold_icon);
            bottomText = (TextView) view.findViewById(R.id.bottom_tv);
            statusText = (TextView) view.findViewById(R.id.status_tv);
        }
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        boolean signed = isDaySigned(position);
        boolean today = position == todayIndex - 1;
        boolean taken = takeStatus == 2;
        boolean done = signed && (!today || taken);
        if (holder.topView != null) {
            holder.topView.setBackgroundResource(today || signed ? getHeadBgRes(today, done) : getTopBgRes());
        }
        if (holder.goldIcon != null) {
            holder.goldIcon.setBackgroundResource(done ? getDefaultIconRes() : R.drawable.kk_gold_icon_1_3_nomal);
        }
        if (holder.bottomText != null) {
            holder.bottomText.setBackgroundResource(done ? getCircleBgRes() : R.drawable.kk_bg_bottom_half_circle_solid_nomal);
            holder.bottomText.setText(String.valueOf(goldCounts.get(position)));
        }
        if (holder.statusText != null) {
            holder.statusText.setTextColor(getTextColor());
            holder.statusText.setText(context.getString(R.string.kk_task_check_day, String.format("%02d", position + 1)));
        }
        if (holder.itemBody != null) {
            holder.itemBody.setOnClickListener(today && takeStatus == 1 ? v -> {
                if (dayTakeListener != null) {
                    dayTakeListener.onDayTake(activityId, todayIndex);
                }
            } : null);
        }
    }

    private boolean isDaySigned(int position) {
        if (signedDays != null) {
            for (Integer day : signedDays) {
                if (day != null && day - 1 == position) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return goldCounts == null ? 0 : goldCounts.size();
    }
}
