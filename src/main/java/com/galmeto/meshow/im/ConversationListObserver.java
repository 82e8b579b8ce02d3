/*
 * Binds a ListView and an empty-state view inside anchorView to an ArrayAdapter of conversations.
 * It also reacts as a DataSetObserver by showing whichever of the two views matches the item
 * count. Taps go to itemClickListener as one-to-one conversations. Long presses may open a
 * confirmation dialog that passes the position to removeListener. Removal itself is left to that
 * listener. showPopup creates a RoomPopup whose dismissal is forwarded to the dismissCallback set
 * through setDismissCallback.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmeto.bangim.LevelUtils;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.view.CloseCallback;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.tencent.TIMConversationType;

public class ConversationListObserver extends DataSetObserver {

    private ArrayAdapter<Conversation> adapter;
    private ListView listView;
    private View emptyView;
    private RoomPopup popup;
    private Context context;
    private View anchorView;
    private CloseCallback dismissCallback;
    /**
     * User whose conversation cannot be removed by long press; compared by the user id parsed from
     * each peer.
     */
    private GiftListInfo currentUser;
    ItemClickListener itemClickListener;
    public RemoveListener removeListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * The list is wired up immediately, so anchorView must already contain the list and empty_view
     * children.
     */
    public ConversationListObserver(Context context, ArrayAdapter<Conversation> adapter, View anchorView) {
        this.context = context;
        this.adapter = adapter;
        this.anchorView = anchorView;
        initListView();
    }

    public void showPopup(View anchor) {
        popup = new RoomPopup(anchor);
        popup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissCallback != null)
                    dismissCallback.onClose();
            }
        });
    }


    private void initListView() {
        emptyView = anchorView.findViewById(R.id.empty_view);
        listView = (ListView) anchorView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Starts with the list visible and the empty view INVISIBLE, keeping its layout space,
        // until the first onChanged picks the real state.
        emptyView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation item = adapter.getItem(position);
                // itemClickListener is used without a null check, so it must be set before the
                // first tap. The type is always C2C.
                itemClickListener.onItemClick(item, TIMConversationType.C2C);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation item = adapter.getItem(position);
                long userId = BangImUtils.parseImId(item.getPeer());
                // The dialog is skipped for currentUser's own conversation and for peers that
                // LevelUtils.isUnknownLevelText reports. Example: currentUser id 7 and peer
                // parsing to 7 means the long press does nothing visible.
                if ((currentUser == null || currentUser.getUserId() != userId) && !LevelUtils.isUnknownLevelText(item.getPeer())) {
                    new CommonDialog.Builder(context)
                            .setMessage(ResourceUtil.getStringByName("kk_remove_from_list_sure"))
                            .setNeutralButton(ResourceUtil.getStringByName("kk_remove"), dialog -> {
                                if (removeListener != null)
                                    removeListener.onRemove(position);
                            })
                            .build().show();
                }
                // Always consumes the long press, so a normal item click never follows it, even
                // when no dialog is shown.
                return true;
            }
        });
    }

    public void setDismissCallback(CloseCallback listener) {
        this.dismissCallback = listener;
    }

    public View getAnchorView() {
        return anchorView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // An empty adapter swaps to the empty view with the list GONE; any item count above zero
        // does the reverse.
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentUser(GiftListInfo user) {
        currentUser = user;
    }

    public interface RemoveListener {
        void onRemove(int index);
    }

    public interface ItemClickListener {
        void onItemClick(Conversation item, TIMConversationType type);
    }
}
