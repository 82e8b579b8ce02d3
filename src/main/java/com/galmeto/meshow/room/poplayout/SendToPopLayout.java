/*
 * Shows a popup list of room member names from which one member can be picked. The adapter reads
 * names from the shared sendToList, but its row count is fixed when getBarView creates it and
 * drops to zero on recycle. A tap, when a listener is set, clears the muted flag on every other
 * member, toggles it on the tapped one, redraws, and passes the position on. getBarView caches its
 * view until recycle, which clears the cached view, list and adapter so the next call builds fresh
 * ones. recycle dereferences the adapter, so it must only follow a getBarView call.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class SendToPopLayout implements TitleBar {
    private final static String TAG = SendToPopLayout.class.getSimpleName();

    /**
     * Replaced by the constructor's list when that is non-null. It is held by reference, so muted
     * flags changed here are visible to whoever owns that list.
     */
    private ArrayList<RoomMember> sendToList = new ArrayList<>();
    private OnSendToSelectedListener listener;
    private View contentView;
    private ListView listView;
    private SendToAdapter adapter;
    private Context context;

    /**
     * Both stay -1 until setX or setY is called, and are returned by getLeftIconRes and
     * getRightIconRes.
     */
    private int x = -1;
    private int y = -1;


    class SendToItemHolder {
        TextView textView;
    }


    private class SendToAdapter extends BaseAdapter {
        private Context context;
        /**
         * Captured at construction, so members added to sendToList later are not listed until a
         * new adapter is built.
         */
        private int count;

        void resetCount() {
            this.count = 0;
        }

        SendToAdapter(Context context) {
            this.context = context;
            count = sendToList.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SendToItemHolder holder;
            // Inflates and tags a holder only for a new row. A recycled row reuses its tagged
            // holder, which saves the findViewById call.
            if (convertView == null) {
                holder = new SendToItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_send_to_list_item, parent, false);

                holder.textView = convertView.findViewById(R.id.send_to_text);
                convertView.setTag(holder);
            } else {
                holder = (SendToItemHolder) convertView.getTag();
            }

            holder.textView.setText(sendToList.get(position).getUserName());

            return convertView;
        }
    }


    public interface OnSendToSelectedListener {
        void onSelected(int position);
    }


    public SendToPopLayout(Context context, ArrayList<RoomMember> sendToList) {
        this.context = context;
        // With a null list the empty default stays in place, so the popup shows no rows.
        if (sendToList != null) {
            this.sendToList = sendToList;
        } else {
            Logger.info(TAG, "sendto list set is null");
        }
    }

    public void setListener(OnSendToSelectedListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getBarView() {
        if (null != contentView) {
            return contentView;
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_send_to, null);
        contentView.setFocusable(true);

        listView = contentView.findViewById(R.id.send_list);
        adapter = new SendToAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap changes nothing, not even the muted flags.
                if (listener != null) {
                    // Clearing the others before toggling leaves at most one member muted. For
                    // example, flags [T,F,F] become [F,F,T] after a tap on row 2, and a second tap
                    // on row 2 gives [F,F,F].
                    clearSelectionExcept(position);
                    RoomMember member = sendToList.get(position);
                    member.muted = !member.muted;
                    adapter.notifyDataSetChanged();
                    listener.onSelected(position);
                }
            }
        });
        // With six or more members the list is fixed at 180 dp and scrolls, so with 8 members
        // about six show at once. Fewer members let the list wrap its content.
        if (sendToList != null && sendToList.size() >= 6) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = CommonUtil.dpToPx(180.0F);// 六项及以上时固定列表高度
            listView.setLayoutParams(layoutParams);
        } else if (sendToList != null) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listView.setLayoutParams(layoutParams);
        }
        return contentView;
    }

    private void clearSelectionExcept(int position) {
        if (sendToList != null) {
            for (int i = 0; i < sendToList.size(); i++) {
                if (i != position) {
                    sendToList.get(i).muted = false;
                }
            }
        }
    }

    @Override
    public void recycle() {
        if (listView != null) {
            listView.setAdapter(null);
        }
        this.listView = null;
        // Drops the row count to zero before the adapter reference is released.
        this.adapter.resetCount();
        this.listener = null;
        this.adapter = null;
        this.contentView = null;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getLeftIconRes() {
        return x;
    }

    @Override
    public int getRightIconRes() {
        return y;
    }

    @Override
    public int getTitleColor() {
        // Returns 125 dp in pixels, scaled by the screen density.
        return (int) (125f * AppEnvironment.screenDensity);
    }

    @Override
    public int getRightTextColor() {
        return -2;
    }

    @Override
    public int getBackgroundColor() {
        return R.style.KKRoomPopupColorAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.kk_black_80);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }
}
