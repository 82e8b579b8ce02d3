/*
 * Displays a list of activity entries in a RecyclerView, one inflated row per entry. Data lives in
 * one internal list: setActivities replaces it, appendActivities extends it, and both redraw every
 * row. bindItem fills each row with title, description and cover image, plus a state label from
 * comparing the current time with the entry's start and end. It also writes a formatted date range
 * and sets a click handler that opens the entry's app URL through JumpBuilder, passing share
 * extras.
 */
package com.galmeto.kk.main.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.struct.ActivityBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.kkcommon.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Only the element references of a caller's list are copied in, so later changes to that list
     * object do not affect the rows.
     */
    private List<ActivityBean.ActivityListBean> activities;

    public ActivityListAdapter(Context context) {
        this.context = context;
        activities = new ArrayList<>();
    }

    /**
     * The argument must be non-null because both toString and addAll are called on it; every row
     * is redrawn afterwards.
     */
    public void setActivities(List<ActivityBean.ActivityListBean> list) {
        Logger.info("PlaySubAdapter", "list = " + list.toString());
        activities.clear();
        activities.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * New entries go after the existing ones, for example 20 rows plus 10 appended gives
     * getItemCount 30; the whole list is redrawn rather than only the inserted range.
     */
    public void appendActivities(List<ActivityBean.ActivityListBean> list) {
        Logger.info("PlaySubAdapter", "list = " + list.toString());
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.kk_me_activity_item, viewGroup, false);
        return new ActivityViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder only ever builds ActivityViewHolder, so this check passes for every
        // holder this adapter creates.
        if (viewHolder instanceof ActivityViewHolder) {
            ActivityViewHolder holder = (ActivityViewHolder) viewHolder;
            bindItem(holder, activities.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    private void bindItem(ActivityViewHolder holder, ActivityBean.ActivityListBean bean) {
        // An empty title or description leaves the view's current text in place, which for a
        // recycled row is the text of the entry bound before.
        if (!TextUtils.isEmpty(bean.getActivityTitle())) {
            holder.titleView.setText(bean.getActivityTitle());
        }
        if (!TextUtils.isEmpty(bean.getActivityDesc())) {
            holder.descView.setText(bean.getActivityDesc());
        }
        // The cover is requested at the screen's short side minus 20 dp in width and a fixed 136
        // dp in height, with both converted to pixels.
        int reqWidth = AppEnvironment.screenMinSide - CommonUtil.dpToPx(20.0F);
        int reqHeight = CommonUtil.dpToPx(136.0F);
        ImageLoader.loadImage(context, reqWidth, reqHeight, bean.getImgURL(), holder.coverView);

        long start = bean.getStartDate();
        long end = bean.getEndDate();
        // The end time counts as already ended. With start 1000 and end 2000, a current time of
        // 2000 shows the end state, 999 shows waiting, and 1500 shows ongoing.
        if (System.currentTimeMillis() >= end) {
            holder.stateView.setText(R.string.kk_me_activity_end);
            holder.stateView.setBackgroundResource(R.drawable.kk_bg_activity_state_invalid);
        } else if (System.currentTimeMillis() < start){
            holder.stateView.setText(R.string.kk_me_activity_wait);
            holder.stateView.setBackgroundResource(R.drawable.kk_bg_activity_state_wait);
        } else {
            holder.stateView.setText(R.string.kk_me_activity_going);
            holder.stateView.setBackgroundResource(R.drawable.kk_bg_activity_state_valid);
        }

        // The pattern uses the device's default locale and time zone, and both millisecond values
        // are formatted as day-only dates into the range string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        holder.dateView.setText(context.getString(R.string.kk_me_activity_date, simpleDateFormat.format(start), simpleDateFormat.format(end)));

        // The click handler captures this bean, and binding the row again replaces the listener,
        // so the click always matches the entry shown.
        holder.rootView.setOnClickListener(view -> {
            new JumpBuilder()
                    .setContext(context)
                    .setUrl(bean.getAppActivityURL())
                    .setTitle(bean.getActivityTitle())
                    .setIntentBuilder(intent -> {
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", bean.getActivityTitle());
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", bean.getActivityDesc());
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", bean.getImgURL());
                        intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", bean.getAppActivityURL());
                        intent.putExtra("inActivityFrom", 0);
                        return null;
                    })
                    .start();
        });

    }


    /**
     * Looks up the row's child views once when the row is inflated, so binding does not search the
     * view tree again.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleView;
        TextView stateView;
        ImageView coverView;
        TextView dateView;
        TextView descView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.tv_state);
            coverView = itemView.findViewById(R.id.iv_pic);
            dateView = itemView.findViewById(R.id.tv_date);
            descView = itemView.findViewById(R.id.desc);
        }
    }

}
