/*
 * Shows a list of room activity entries in a pop-up window. Each row shows an avatar, a name, a
 * level icon and a time or countdown, using a portrait or a horizontal row layout. The item list
 * is the caller's own ArrayList: the caller changes it, then calls refreshList or refreshAndScroll
 * to rebind the rows. refreshList also records the start time that countdowns are measured from.
 * initViews must run before any refresh or countdown call, since it creates the list, adapter,
 * empty view and handler. onPause turns the window animation off, onShow restores it 400 ms later,
 * and every dismiss calls the ProgramListener's onProgram.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.ProgramListener;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback.StateCallback;
import com.galmeto.meshow.room.struct.RoomActItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import com.galmeto.kkcommon.util.ResourceUtil;

public class RoomActPop extends BasePopWindow implements StateCallback {
    private Context context;
    private View rootView;
    private boolean isPortrait = false;

    private ListView listView;
    private RoomActAdapter adapter;
    private LoadingProgressDialog loadingDialog;
    ProgramListener listener;
    private int selectedIndex;
    /**
     * Reference time for formatting finished and state 1 rows. setServerTime changes it, but rows
     * show the new value only when rebound.
     */
    private long serverTime;
    private ArrayList<RoomActItem> items;
    private long startTime;
    private View emptyView;

    /**
     * Created in initViews; until then, onShow and onStop do nothing.
     */
    private ActHandler handler;

    /**
     * constructor
     *
     * @param rootView contentView
     */
    public RoomActPop(Context context, View rootView) {
        super(rootView);
        setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.rootView = rootView;
    }

    public RoomActPop(Context context, ProgramListener listener, ArrayList<RoomActItem> itemDatas, long serverTime, boolean isPortrait) {
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_act_pop, null));
        this.isPortrait = isPortrait;
        // Kept by reference, not copied, so changes the caller makes to this list show after a
        // refresh.
        this.items = itemDatas;
        this.listener = listener;
        this.serverTime = serverTime;
    }

    @Override
    public void onShow() {
        if (handler != null) {
            handler.removeMessages(ActHandler.ROOM_MSG_UPDATE_POPWINDOW);
            // A pending restore is removed first, so only one delayed update is queued.
            handler.sendEmptyMessageDelayed(ActHandler.ROOM_MSG_UPDATE_POPWINDOW, 400);
        }
    }

    /**
     * Holds the pop-up weakly so queued messages do not keep it alive; messages for a collected
     * pop-up are dropped.
     */
    private static class ActHandler extends Handler {

        public static final int ROOM_MSG_UPDATE_POPWINDOW = 3;

        private WeakReference<RoomActPop> activityRef;

        public ActHandler(RoomActPop activity) {
            activityRef = new WeakReference<RoomActPop>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            RoomActPop activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case ROOM_MSG_UPDATE_POPWINDOW:
                    activity.setAnimationStyle(R.style.AnimationRightFade);
                    activity.update();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // Style 0 disables the window animation, and update applies that to the showing window.
        setAnimationStyle(0);
        update();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss, including from the title's left button and from the side areas of
        // horizontal rows, so onProgram is called each time.
        super.dismiss();
        if (listener != null) {
            listener.onProgram();
        }
    }

    /**
     * Returns the index of the first non-null item that is not finished. It returns -1 for a null
     * or empty list or when all are finished; for [finished, finished, live] it returns 2.
     */
    private int findFirstLiveIndex() {
        if (items == null || items.size() == 0)
            return -1;

        for (int i = 0; i < items.size(); i++) {
            RoomActItem item = items.get(i);
            if (item != null && !item.finished) {
                return i;
            }
        }
        return -1;
    }

    public void initViews() {
        ImageView leftBt = (ImageView) rootView.findViewById(R.id.left_bt);
        if (leftBt != null)
            leftBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        emptyView = rootView.findViewById(R.id.error_txt);

        listView = (ListView) rootView.findViewById(R.id.mem_list);
        adapter = new RoomActAdapter(context, listView, isPortrait);
        listView.setAdapter(adapter);

        TextView titleTxt = (TextView) rootView.findViewById(R.id.kk_title_text);
        titleTxt.setText(context.getString(R.string.kk_meshow_room_actpop_title));

        handler = new ActHandler(this);

        // items must be non-null here; an empty list shows the error text in place of the list.
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        // Any showing dialog is dismissed first, so this pop-up has at most one loading dialog on
        // screen.
        hideLoading();

        loadingDialog = new LoadingProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.kk_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoading() {
        // The reference is kept after dismiss; the isShowing check makes later calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void refreshList(long startTime) {

        hideLoading();
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Rows are rebound from the current contents of items. The start time recorded next is the
        // base that formatLeftTime subtracts from the current clock.
        adapter.notifyDataSetChanged();
        this.startTime = startTime;
    }

    public void refreshAndScroll(long startTime) {
        refreshList(startTime);
        scrollToSelected();
    }

    public void setServerTime(long time) {
        this.serverTime = time;
    }

    private void scrollToSelected() {
        // Selects the first live item; with none, the list stays where it is.
        selectedIndex = findFirstLiveIndex();
        if (selectedIndex >= 0)
            listView.setSelection(selectedIndex);
    }

    /**
     * Drops a pending animation restore while the room is stopped.
     */
    public void onStop() {
        if (handler != null) {
            // A null token removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 刷新可见项
     */
    public void refreshVisibleItems() {
        // Needs initViews to have run, since adapter is created there.
        adapter.refreshVisibleCountdown(listView);
    }

    class RoomActAdapter extends BaseAdapter implements AdapterFooterListener {
        private final String tag = "RoomActAdapter";
        private Context context;
        private final boolean isPortrait;

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        public RoomActAdapter(Context context, ListView listView, boolean isPortrait) {
            this.context = context;
            this.isPortrait = isPortrait;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (items != null && items.size() > position) ? items.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            if (items != null) {
                RoomActItem item = items.get(position);
                if (item != null)
                    return item.id;
            }
            return 0;
        }

        /**
         * A row is inflated only when no view is passed in to reuse; isPortrait picks its layout.
         * Its child views are cached in an ActItemHolder stored as the view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ActItemHolder holder;
            if (convertView == null) {
                holder = new ActItemHolder();
                if (isPortrait) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_prog_room_act_item,
                            parent, false);
                } else {
                    convertView = LayoutInflater.from(
                            context).inflate(
                            R.layout.kk_meshow_prog_hori_room_act_item,
                            parent, false);
                }
                bindViewHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ActItemHolder) convertView.getTag();
            }

            final RoomActItem item = (RoomActItem) getItem(position);
            if (item != null) {
                final ImageView avatar = holder.avatar;
                // A fresh token on the avatar lets a late image load detect that the row was
                // rebound to another item. Only the load whose token is still on the view sets its
                // bitmap.
                final Object avatarToken = new Object();
                avatar.setTag(avatarToken);
                // Loads through the application context at 40 dp square, converted to pixels.
                Glide.with(context.getApplicationContext()).load(item.getAvatarUrl())
                        .asBitmap().override((int) (40 * AppEnvironment.screenDensity), (int) (40 * AppEnvironment.screenDensity)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap arg0, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (avatar.getTag() == avatarToken)
                            avatar.setImageBitmap(arg0);
                    }
                });
                holder.nameText.setText(item.getNickName());

                // Finished and state 1 items show the activity time, formatted against serverTime,
                // in grey with no arrow. State 0 shows the remaining time in yellow with an
                // animated arrow, and state -2 or below shows the offline text.
                if (item.finished) {
                    holder.timeText.setText(CommonUtil.formatChatTime(context,
                            item.actTime, serverTime));
                    holder.timeText.setTextColor(context.getResources()
                            .getColor(R.color.kk_999999));
                    holder.arrow.setVisibility(View.GONE);
                } else {
                    if (item.state == 0) {
                        holder.timeText.setText(formatLeftTime(item.leftTime));
                        holder.timeText.setTextColor(context.getResources()
                                .getColor(R.color.kk_ffd630));
                        holder.arrow.setVisibility(View.VISIBLE);

                        // show animation
                        AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);
                        // A new AnimationDrawable is fetched and started each time a state 0 row
                        // is bound.
                        holder.arrow.setBackgroundDrawable(drawable);
                        drawable.start();
                    } else if (item.state == 1) {
                        holder.timeText.setText(CommonUtil.formatChatTime(context,
                                item.actTime, serverTime));
                        holder.timeText.setTextColor(context.getResources()
                                .getColor(R.color.kk_999999));
                        holder.arrow.setVisibility(View.GONE);
                    } else if (item.state <= -2) {
                        holder.timeText.setText(context
                                .getString(R.string.kk_meshow_act_offline));
                        holder.timeText.setTextColor(context.getResources()
                                .getColor(R.color.kk_999999));
                        holder.arrow.setVisibility(View.GONE);
                    }

                }

                int levelRes = ResourceUtil.getActorLevelIconResId(item.actorLevel);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.levelIcon.getLayoutParams();
                // The level icon width is set to 30 dp in pixels on each bind.
                lp.width = (int) (30 * AppEnvironment.screenDensity);
                holder.levelIcon.setLayoutParams(lp);
                holder.levelIcon.setVisibility(View.VISIBLE);
                holder.levelIcon.setImageResource(levelRes);

                if (isPortrait) {
                    // Portrait rows report the tapped item to the listener. Horizontal rows
                    // instead dismiss the pop-up when their left or right area is tapped.
                    holder.content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onSelected(item);
                        }

                    });
                } else {
                    //  左右边界点击事件取消pop
                    View.OnClickListener hideLayout = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    };
                    // The horizontal row layout must contain left_area and right_area, or
                    // findViewById returns null here.
                    convertView.findViewById(R.id.left_area).setOnClickListener(hideLayout);
                    convertView.findViewById(R.id.right_area).setOnClickListener(hideLayout);

                }
            }

            return convertView;
        }

        /**
         * 刷新屏幕中可见项的倒计时显示
         *
         * @param listView
         */
        public void refreshVisibleCountdown(ListView listView) {
            if (listView == null)
                return;

            // These are adapter positions of the rows now on screen; with rows 5 to 9 visible,
            // child indices 0 to 4 are checked.
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            int pos = start;
            // Every visible item with state 0 is rebound. getChildAt
            // takes an index relative to the first visible row, hence pos - start.
            while (pos <= end) {
                RoomActItem actItem = (RoomActItem) listView.getItemAtPosition(pos);
                if (actItem != null && actItem.state == 0) {
                    View itemView = listView.getChildAt(pos - start);
                    // Passing the existing child view makes getView rewrite it in place, so the
                    // countdown text changes without notifyDataSetChanged.
                    getView(pos, itemView, listView);
                }
                pos++;
            }
        }

        private String formatLeftTime(long leftTime) {
            String timeString = null;
            // Elapsed milliseconds since refreshList recorded startTime. leftTime is compared in
            // the same unit, and dividing by 1000 gives seconds.
            long currentTime = Calendar.getInstance().getTimeInMillis()
                    - startTime;
            long time = (leftTime - currentTime) / 1000;
            // Negative remaining time returns null. Under 60 s the seconds string is used;
            // otherwise whole minutes, with truncation. For example, leftTime 150000 ms with 30000
            // ms elapsed gives 120 s, shown as 2 minutes, and 119 s would show 1.
            if (time >= 0) {
                if (time < 60) {
                    timeString = context
                            .getString(R.string.kk_meshow_room_leftsecond);
                    timeString = String.format(Locale.US, timeString, time);
                } else {
                    time = time / 60;
                    timeString = context
                            .getString(R.string.kk_meshow_room_leftminute);
                    timeString = String.format(Locale.US, timeString, time);
                }
            }

            return timeString;
        }

        /**
         * Looks up the child views once per inflated row, so later binds reuse them from the tag.
         */
        private void bindViewHolder(View convertView, ActItemHolder holder) {
            holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.a_lv);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeView);
            holder.arrow = (ImageView) convertView.findViewById(R.id.item_arrow);
            holder.content = convertView.findViewById(R.id.user_content);
        }

        class ActItemHolder {
            ImageView avatar;
            TextView nameText;
            ImageView levelIcon;
            TextView timeText;
            ImageView arrow;
            View content;
        }
    }

}
