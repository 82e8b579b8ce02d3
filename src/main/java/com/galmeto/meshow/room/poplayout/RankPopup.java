/*
 * Keeps the room's gift rank as rows of sender id and rank, and shows them in a list popup with an
 * empty-state text. updateRank rebuilds the rows from two parallel lists, sorted by rank, and
 * refreshes the list unless the activity is paused. onActivityPause and onActivityResume toggle
 * that pause, and a resume always refreshes. show puts the popup at the bottom of the anchor and
 * then asks the room callback to refresh. The row whose sender equals the given user id is drawn
 * selected, and a tap passes the row's sender id to the name-click listener.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;

/**
 * The room's gift rank: the senders in the order of the ranks the room last sent. A tap on a row
 * goes to the name-click callback; the room is asked for fresh ranks each time the popup shows.
 */
public class RankPopup extends BasePopWindow {

    private Context context;
    private final RoomCallback roomCallback;
    private final View anchorView;
    private final RoomCallbacks.NameClickCallback listener;
    private long userId;
    /**
     * Each row is {senderId, rank}; updateRank keeps the rows in ascending rank.
     */
    private final ArrayList<long[]> rows = new ArrayList<>();
    private final RankAdapter adapter = new RankAdapter();
    private final TextView emptyText;
    /**
     * While this is true, updateRank changes the rows without notifying the list; onActivityResume
     * brings the list up to date.
     */
    private boolean paused;

    public RankPopup(Context context, RoomCallback roomCallback, long userId, View anchorView,
                     RoomCallbacks.NameClickCallback listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_gift_rank_pop, null));
        this.context = context;
        this.roomCallback = roomCallback;
        this.userId = userId;
        this.anchorView = anchorView;
        this.listener = listener;
        setAnimationStyle(R.style.AnimationRightFade);
        View contentView = getContentView();
        ((TextView) contentView.findViewById(R.id.kk_title_text)).setText(R.string.kk_ranklist_title);
        contentView.findViewById(R.id.left_bt).setOnClickListener(v -> dismiss());
        emptyText = (TextView) contentView.findViewById(R.id.empty_text);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // The position indexes rows directly, because the adapter shows the rows in the same
        // order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (this.listener != null) {
                // Only the sender id is passed; the second argument is null.
                this.listener.onNameClick(rows.get(position)[0], null);
            }
        });
    }

    public void show() {
        // Nothing happens while the popup is already showing or has no anchor; the refresh request
        // is skipped as well.
        if (isShowing() || anchorView == null) {
            return;
        }
        showAtBottom(anchorView);
        if (roomCallback != null) {
            roomCallback.onRefresh();
        }
        // Sets the empty text for the rows held now, even when a pause held back the list refresh.
        updateEmpty();
    }

    /**
     * senderIds and ranks go together by index; a pair missing from either list is dropped. Rows
     * are kept in ascending rank.
     */
    public void updateRank(ArrayList<Long> senderIds, ArrayList<Integer> ranks) {
        rows.clear();
        if (senderIds != null && ranks != null) {
            // Pairs beyond the shorter list are dropped. For example, 3 ids and 2 ranks make 2
            // rows.
            int size = Math.min(senderIds.size(), ranks.size());
            for (int i = 0; i < size; i++) {
                long[] row = new long[]{senderIds.get(i), ranks.get(i)};
                int at = rows.size();
                // Insertion sort: step back past rows that have a higher rank. Ranks 3, 1, 2 go in
                // as [3], then [1,3], then [1,2,3]. The strict > puts an equal rank after the ones
                // already in, so tied rows keep their arrival order.
                while (at > 0 && rows.get(at - 1)[1] > row[1]) {
                    at--;
                }
                rows.add(at, row);
            }
        }
        if (!paused) {
            adapter.notifyDataSetChanged();
            updateEmpty();
        }
    }

    public void onActivityResume() {
        paused = false;
        // Refreshes even when nothing changed during the pause.
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    public void onActivityPause() {
        paused = true;
    }

    private void updateEmpty() {
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return rows.get(position)[0];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_gift_rank_pop_item, parent, false);
            }
            // The rank column shows the stored rank, not the position, and the name column shows
            // the sender id as a number.
            long[] row = rows.get(position);
            ((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(row[1]));
            ((TextView) convertView.findViewById(R.id.name)).setText(String.valueOf(row[0]));
            // Highlights the row of the user given at construction.
            convertView.setSelected(row[0] == userId);
            return convertView;
        }
    }
}
