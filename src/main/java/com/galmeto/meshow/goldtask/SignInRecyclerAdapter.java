/*
 * Adapter for a day-by-day sign-in grid: adapter position 0 is a header, the last position is a
 * footer button, and the positions between hold one cell per entry in goldCounts. setSignInfo
 * copies a SeatConfig into the public fields and refreshes everything, and updateTakeStatus later
 * patches only the take status. Each day cell's look comes from three flags (signed, today, taken)
 * worked out by isDaySigned, isToday and isTaken, while subclasses supply backgrounds, text
 * colours and the default icon. The footer click reads takeStatus at click time and routes to
 * either the page listener or the sign listener.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
 * Description: 签到天数统计列表
 */
public abstract class SignInRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Footer holder whose single text view acts as the take or sign button.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {

        TextView footTake;
        public FootViewHolder(View view) {
            super(view);
            footTake = (TextView) view.findViewById(R.id.foot_take);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemBody;
        RelativeLayout topView;
        ImageView goldIcon;
        TextView bottomText;
        TextView statusText;

        public ItemViewHolder(View view) {
            super(view);
            itemBody = (LinearLayout) view.findViewById(R.id.item_body);
            topView = (RelativeLayout) view.findViewById(R.id.top_view);
            goldIcon = (ImageView) view.findViewById(R.id.gold_icon);
            bottomText = (TextView) view.findViewById(R.id.bottom_tv);
            statusText = (TextView) view.findViewById(R.id.status_tv);
        }
    }

    /**
     * Header holder binds nothing; onBindViewHolder skips it.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(View view) {
            super(view);
        }
    }

    // 签到的天数列表
    public ArrayList<Integer> signedDays;
    // 签到金币列表
    public ArrayList<Integer> goldCounts;
    /*
    0:可签到(未签到)
    1:可领取(已签到未领取)
    2:不可签到(签到天数内是已领取状态)，当天是已签到状态
     */
    public int takeStatus;
    // 当前用户签到天数
    public int signedCount;
    // 当前用户签到天数在配置列表中的index
    public int todayIndex;
    /**
     * Used for inflating rows and resolving colours and strings.
     */
    protected Context context;
    // 当前签到活动id
    public long activityId;
    /**
     * Kept so updateTakeStatus can match rank items by seatId and write the new status back into
     * it.
     */
    private SeatConfig signInfo;
    private OnTakeClickListener signListener;
    /**
     * Both listeners are optional; the footer click checks each for null before calling it.
     */
    private PayGoldView.OnDayTakeListener pageListener;

    protected abstract int getTopBgRes();
    protected abstract int getTextColor(boolean isSubTitle);
    protected abstract int getHeadBgRes(boolean isSigned, boolean isTaken);
    protected abstract int getDefaultIconRes();

    public SignInRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setSignInfo(SeatConfig signInfo) {
        if (signInfo == null) {
            return;
        }
        // The lists are assigned by reference, so goldCounts and signedDays are the SeatConfig's
        // own lists; a null SeatConfig leaves the previous state untouched.
        this.signInfo = signInfo;
        this.activityId = signInfo.seatId;
        this.goldCounts = signInfo.allowedTypes;
        this.signedDays = signInfo.blockedTypes;
        this.signedCount = signInfo.rows;
        this.todayIndex = signInfo.columns;
        this.takeStatus = signInfo.capacity;
        notifyDataSetChanged();
    }

    public void updateTakeStatus(List<RankItem> list) {
        if (list == null || list.size() == 0 || signInfo == null) {
            return;
        }
        // Only the first item whose id equals seatId is applied, and its level becomes the new
        // takeStatus; when nothing matches, no refresh is issued.
        boolean isTaken = false;
        for(RankItem item : list) {
            if (item != null && signInfo.seatId == item.id) {
                signInfo.capacity = item.level;
                takeStatus = item.level;
                isTaken = true;
                break;
            }
        }
        if (isTaken) {
            notifyDataSetChanged();
        }
    }

    public void setSignListener(OnTakeClickListener signListener) {
        this.signListener = signListener;
    }

    public void setPageListener(PayGoldView.OnDayTakeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types come from getItemViewType: 0 is the header, 2 the footer, and anything else a
        // day cell.
        if (viewType == 0) {
            View headView = LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_head, parent, false);
            holder = new HeadViewHolder(headView);
        } else if (viewType == 2) {
            View footView = LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_foot, parent, false);
            holder = new FootViewHolder(footView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.kk_sign_in_recycler_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ItemViewHolder) {
            // 设置item position减去头部占的一个
            position = position -1;
            bindItem((ItemViewHolder) holder, position);
        } else if (holder instanceof FootViewHolder) {
            bindFoot((FootViewHolder) holder);
        }
    }

    private void bindFoot(FootViewHolder holder) {
        // Styling follows takeStatus 2 (taken); statuses 0 and 1 share the active look.
        if (isTaken()) {
            // 已领取状态
            holder.footTake.setBackgroundResource(R.drawable.kk_sign_in_recycler_foot_take_dissable_bg);
            holder.footTake.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
        } else {
            holder.footTake.setBackgroundResource(R.drawable.kk_sign_in_recycler_foot_take_bg);
            holder.footTake.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
        }
        holder.footTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takeStatus is read when the click happens, so an updateTakeStatus after binding
                // already changes the route. Status 1 goes to the page listener, status 0 to the
                // sign listener, and any other value does nothing; both receive activityId and the
                // 1-based todayIndex.
                if (takeStatus == 1) {
                    if (pageListener != null) {
                        pageListener.onDayTake(activityId, todayIndex);
                    }
                }
                if (takeStatus == 0) {
                    if (signListener != null) {
                        signListener.onTakeClick(activityId, todayIndex);
                    }
                }
            }
        });
    }

    private void bindItem(ItemViewHolder holder, int position) {
        // Holders are recycled, so every view is first reset to a blank default; a position
        // outside goldCounts keeps that blank look.
        holder.topView.setBackgroundResource(getTopBgRes());
        holder.goldIcon.setBackgroundResource(R.drawable.kk_gold_icon_1_3_nomal);
        holder.bottomText.setBackgroundResource(R.drawable.kk_bg_bottom_half_circle_solid_nomal);
        holder.bottomText.setText("");
        holder.statusText.setText("");
        holder.statusText.setTextColor(getTextColor(false));
        holder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.itemBody.setOnClickListener(null);
        if (goldCounts != null && position < goldCounts.size()) {
            boolean isSigned = isDaySigned(position);
            boolean isToday = isToday(position);
            boolean isTaken = isTaken();

            holder.goldIcon.setBackgroundResource(getGoldIconRes(position, isSigned, isToday, isTaken));
            holder.topView.setBackgroundResource(getHeadBgRes(isToday, isSigned));
            holder.bottomText.setBackgroundResource(getCircleBgRes(isSigned, isToday, isTaken));
            holder.bottomText.setText(String.valueOf(goldCounts.get(position)));
            // The day label uses a two-digit, 1-based day, so index 0 becomes 01 and index 9
            // becomes 10.
            holder.statusText.setText(context.getString(R.string.kk_task_check_day, String.format("%02d", position + 1)));

            // Signed past days, and today once taken, use the subtitle colour; today signed but
            // not taken and any unsigned day keep the normal colour set above.
            if (isSigned) {
                // 设置已签到后的标题文字颜色
                if (isToday) {
                    if (isTaken) {
                        holder.statusText.setTextColor(getTextColor(true));
                    } else {
                        holder.statusText.setTextColor(getTextColor(false));
                    }
                } else {
                    holder.statusText.setTextColor(getTextColor(true));
                }
            }
        }
    }

    /*
    是否领取底部金币资源id
     */
    private int getCircleBgRes(boolean isSigned, boolean isToday, boolean isTaken) {
        // Only a signed past day, or a signed and taken today, gets the disabled half circle;
        // every other combination stays normal.
        int circleBgRes = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
        if (isSigned) {
            if (!isToday) {
                // 已签到,过去天数
                circleBgRes = R.drawable.kk_bg_bottom_half_circle_solid_disable;
            } else {
                // 当天已签到
                if (isTaken) {
                    // 已领取金币
                    circleBgRes = R.drawable.kk_bg_bottom_half_circle_solid_disable;
                } else {
                    // 未领取金币
                    circleBgRes = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
                }
            }
        } else {
            // 签到后才能看到领取后的状态，未签到默认显示未领取状态
            circleBgRes = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
        }
        return circleBgRes;
    }

    /*
    签到图标
     */
    private int getGoldIconRes(int position, boolean isSigned, boolean isToday, boolean isTaken) {
        int iconRes = R.drawable.kk_gold_icon_1_3_nomal;
        // Normal icons show for unsigned days and for today while it is still untaken; for
        // example, an unsigned index 4 picks the 4–6 icon, and indices from 10 on keep the 1–3
        // icon.
        boolean isNomal = !isSigned || (isToday && !isTaken);
        if (isNomal) {
            if (position < 3) {
                iconRes = R.drawable.kk_gold_icon_1_3_nomal;
            } else if (position < 6) {
                iconRes = R.drawable.kk_gold_icon_4_6_nomal;
            } else if (position < 9) {
                iconRes = R.drawable.kk_gold_icon_7_9_nomal;
            } else if (position == 9) {
                iconRes = R.drawable.kk_gold_icon_10_nomal;
            }
        } else {
            // 不可领取,错掉状态或已领取状态
            iconRes = getDefaultIconRes();
        }
        return iconRes;
    }

    /*
    position 代表当前item的索引。
     */
    private boolean isDaySigned(int position) {
        // Linear scan of 1-based day numbers; for signedDays [1, 3], indices 0 and 2 count as
        // signed, and a null or empty list means no day is signed.
        if (signedDays != null && signedDays.size() > 0) {
            for (Integer day : signedDays) {
                // 后台返回的day是从1开始的,所以index要减一
                if (day - 1 == position) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isToday(int position) {
        // todayIndex is 1-based, so a todayIndex of 5 marks index 4 and a todayIndex of 0 marks no
        // cell.
        return position == todayIndex -1;
    }

    private boolean isTaken() {
        return takeStatus == 2;
    }

    @Override
    public int getItemCount() {
        // Header and footer are always present, so a missing list still gives two rows, and seven
        // gold counts give nine.
        return (goldCounts == null) ? 2 : goldCounts.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check depends on getItemCount, which keeps the footer last even when
        // goldCounts changes.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Called from the footer with activityId and the 1-based todayIndex while the status is 0.
     */
    public interface OnTakeClickListener {
        void onTakeClick(long take, int day);
    }
}
