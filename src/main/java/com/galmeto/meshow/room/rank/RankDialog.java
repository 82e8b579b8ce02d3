package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.poplayout.BasePopWindow;
import com.galmeto.meshow.room.struct.RoomUserItem;

import java.util.ArrayList;

/**
 * The room's contribution rank of the current actor. The room pushes one list per rank type and
 * the item of the watching user; the dialog shows the list of the type last pushed. It asks the
 * room for its givers (type 2) when it shows and on refresh. While no list is there, the loading
 * dialog shows. A tap on a row goes to the listener as the selected user.
 */
public class RankDialog extends BasePopWindow {

    private final Context context;
    private final View anchorView;
    private final LoadingProgressDialog loadingDialog;
    private final RoomCallbacks.OnUserSelectListener listener;
    private final RoomCallback roomSession;
    private long currentUserId;
    private int currentType = -1;
    private final SparseArray<ArrayList<RoomUserItem>> lists = new SparseArray<>();
    private final SparseArray<RoomUserItem> myItems = new SparseArray<>();
    private final ArrayList<RoomUserItem> shown = new ArrayList<>();
    private final RankAdapter adapter = new RankAdapter();
    private final TextView myRankText;
    private final TextView emptyText;

    public RankDialog(Context context, View anchorView, LoadingProgressDialog loadingDialog, long currentUserId,
                      RoomCallbacks.OnUserSelectListener listener, RoomCallback roomSession) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_rank_dialog, null));
        this.context = context;
        this.anchorView = anchorView;
        this.loadingDialog = loadingDialog;
        this.currentUserId = currentUserId;
        this.listener = listener;
        this.roomSession = roomSession;
        setAnimationStyle(R.style.AnimationRightFade);
        View contentView = getContentView();
        ((TextView) contentView.findViewById(R.id.kk_title_text)).setText(R.string.kk_ranklist_title);
        contentView.findViewById(R.id.left_bt).setOnClickListener(v -> dismiss());
        myRankText = (TextView) contentView.findViewById(R.id.my_rank);
        emptyText = (TextView) contentView.findViewById(R.id.empty_text);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (this.listener != null) {
                this.listener.onRefresh(shown.get(position).userId);
            }
        });
        setOnDismissListener(() -> {
            hideLoading();
            if (this.listener != null) {
                this.listener.onClose();
            }
        });
    }

    /**
     * Another actor's ranks are not this actor's: the lists kept so far are dropped.
     */
    public void setCurrentUserId(long userId) {
        if (currentUserId != userId) {
            currentUserId = userId;
            lists.clear();
            myItems.clear();
            bind();
        }
    }

    /**
     * Half the screen high instead of full screen.
     */
    public void showCompact() {
        setHeight(AppEnvironment.screenHeight > 0 ? AppEnvironment.screenHeight / 2 : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void show() {
        if (isShowing() || anchorView == null) {
            return;
        }
        showAtBottom(anchorView);
        if (listener != null) {
            listener.onShow();
        }
        bind();
        if (lists.get(currentType) == null && loadingDialog != null) {
            loadingDialog.show();
        }
        refresh();
    }

    public void showRankItem(RoomUserItem item, int type) {
        myItems.put(type, item);
        if (type == currentType || currentType == -1) {
            currentType = type;
            bind();
        }
    }

    public void showRankList(ArrayList<RoomUserItem> list, int type) {
        lists.put(type, list != null ? list : new ArrayList<RoomUserItem>());
        currentType = type;
        hideLoading();
        bind();
    }

    /**
     * Asks the room for fresh ranks; the lists come back through showRankList.
     */
    public void refresh() {
        if (isShowing() && roomSession != null) {
            roomSession.onText(SocketMessageBuilder.buildMsg10010815());
        }
    }

    public void onStop() {
        hideLoading();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void bind() {
        shown.clear();
        ArrayList<RoomUserItem> list = lists.get(currentType);
        if (list != null) {
            shown.addAll(list);
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(list != null && list.isEmpty() ? View.VISIBLE : View.GONE);
        RoomUserItem mine = myItems.get(currentType);
        if (mine != null) {
            int index = -1;
            for (int i = 0; i < shown.size() && index < 0; i++) {
                index = shown.get(i).userId == mine.userId ? i : -1;
            }
            myRankText.setVisibility(View.VISIBLE);
            myRankText.setText((index >= 0 ? (index + 1) + "  " : "")
                    + (mine.nickname != null ? mine.nickname : String.valueOf(mine.userId)) + "  " + mine.total);
        } else {
            myRankText.setVisibility(View.GONE);
        }
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public RoomUserItem getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shown.get(position).userId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_gift_rank_pop_item, parent, false);
            }
            RoomUserItem item = shown.get(position);
            ((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
            ((TextView) convertView.findViewById(R.id.name)).setText(
                    (item.nickname != null ? item.nickname : String.valueOf(item.userId)) + "  " + item.total);
            convertView.setSelected(false);
            return convertView;
        }
    }
}
