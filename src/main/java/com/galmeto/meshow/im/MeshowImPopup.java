/*
 * Drives the live room's private message popup. One RoomPopup anchored at the room's view holds
 * either the conversation list or a single chat, and show swaps the content in and out. createView
 * must run before showPopup: it builds the popup, the adapter, the shared ConversationList and the
 * observer that fills the list view. Chats opened from the list use popupOptions, and chats opened
 * with openChat(long) use viewOptions. The pending chat user set on RefreshManager decides which
 * conversation is pinned.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.CloseCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 直播间私信弹窗：会话列表，点击会话打开聊天。
 * A chat opened directly with openChat uses the view options; one opened from the list uses the
 * popup options. Both are shown in one RoomPopup anchored at the room's view.
 */
public class MeshowImPopup {

    /**
     * 私信界面的显示选项
     */
    public static class PopupOptions {
        public BaseImDetailView.DisplayMode displayMode = BaseImDetailView.DisplayMode.DEFAULT;
        /**
         * true 时会话列表显示所有会话
         */
        public boolean autoDismiss;
        /**
         * Package-private options set through the chained setters; liveEnabled becomes the chat's
         * focusable flag.
         */
        boolean giftPanelVisible = true;
        boolean liveEnabled;

        public PopupOptions setGiftPanelVisible(boolean visible) {
            giftPanelVisible = visible;
            return this;
        }

        public PopupOptions setLiveEnabled(boolean enabled) {
            liveEnabled = enabled;
            return this;
        }
    }

    private final Context context;
    private final View anchorView;
    private final PopupOptions viewOptions = new PopupOptions();
    private final PopupOptions popupOptions = new PopupOptions();
    private CloseCallback closeListener;
    private boolean autoScroll = true;
    private ValueConsumer<UserRecord> dataListener;
    private GiftListInfo targetUser;

    private RoomPopup popup;
    private ConversationAdapter adapter;
    private ConversationList conversationList;
    private ConversationListObserver listObserver;
    private ListBar listBar;
    /**
     * The chat now on screen. It is replaced on each openChat and cleared when that chat's window
     * is dismissed.
     */
    private ImDetailPopup chatPopup;

    public MeshowImPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public PopupOptions getViewOptions() {
        return viewOptions;
    }

    public PopupOptions getPopupOptions() {
        return popupOptions;
    }

    public void setCloseListener(CloseCallback listener) {
        closeListener = listener;
    }

    /**
     * true 时打开会话列表回到顶部
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setDataListener(ValueConsumer<UserRecord> listener) {
        dataListener = listener;
        // The listener is stored for chats opened later and also forwarded to the open chat.
        if (chatPopup != null)
            chatPopup.setDataListener(listener);
    }

    /**
     * 当前直播间的主播：会话列表把与其的会话置顶
     */
    public void setTargetUser(GiftListInfo info) {
        targetUser = info;
        // A null info leaves the earlier pending chat user on RefreshManager unchanged.
        if (info != null)
            RefreshManager.getInstance().setPendingChatUserId(info.getUserId());
        if (listObserver != null)
            listObserver.setCurrentUser(info);
        if (chatPopup != null)
            chatPopup.setUserInfo(info);
    }

    /**
     * 绑定直播间主播（UserBean.getBalance() 所存的 id）：会话列表置顶与其的会话
     */
    public void bindRoom(long userId) {
        RefreshManager.getInstance().setPendingChatUserId(userId);
    }

    /**
     * 未绑定直播间：不再置顶主播的会话
     */
    public void clearRoomInfo() {
        // Zero is the value used here to mean no room host to pin.
        RefreshManager.getInstance().setPendingChatUserId(0);
    }

    /**
     * Builds the popup and the conversation list on first call.
     */
    public MeshowImPopup createView() {
        if (popup == null) {
            popup = new RoomPopup(anchorView);
            adapter = new ConversationAdapter(context);
            // The list gets popupOptions, the same options used for chats opened from it.
            conversationList = ConversationList.getInstance(adapter, popupOptions);
            conversationList.setAdapterAndConfig(adapter, popupOptions);
            RefreshManager.addList(conversationList);
            listBar = new ListBar();
            // Calling getBarView here builds the list view, so listBar.listView is set before
            // showPopup uses it.
            listObserver = new ConversationListObserver(context, adapter, listBar.getBarView());
            adapter.registerDataSetObserver(listObserver);
            listObserver.setCurrentUser(targetUser);
            listObserver.setItemClickListener((item, type) -> openChat(item.getPeer(), popupOptions));
            // Indexes at or past the adapter's count are ignored, so a stale remove request does
            // nothing.
            listObserver.setRemoveListener(index -> {
                if (index < adapter.getCount())
                    adapter.remove(adapter.getItem(index));
            });
        }
        return this;
    }

    public void showPopup() {
        // Relies on createView having run; until then popup, listBar and conversationList are
        // null.
        show(listBar);
        conversationList.refresh();
        if (autoScroll)
            listBar.listView.setSelection(0);
    }

    public void openChat(long userId) {
        openChat(BangImUtils.toImId(userId), viewOptions);
    }

    private void openChat(String peer, PopupOptions options) {
        // Both the close callback and the footer dismiss the whole popup, not just the chat.
        chatPopup = new ImDetailPopup(peer, context, () -> popup.dismissPopup());
        chatPopup.setDisplayMode(options.displayMode);
        chatPopup.setFocusable(options.liveEnabled);
        chatPopup.setDataListener(dataListener);
        if (targetUser != null)
            chatPopup.setUserInfo(targetUser);
        // 关闭聊天时关闭弹窗
        chatPopup.setFooter(() -> popup.dismissPopup());
        show(chatPopup);
    }

    private void show(TitleBar content) {
        // Replacing the content dismisses the old window, which must not count as closing.
        popup.setDismissListener(null);
        popup.attachHost(content);
        popup.setDismissListener(() -> {
            // The listener captures content and clears chatPopup only if that content is still the
            // current chat. If another chat was shown in between, that newer chat is kept.
            if (content == chatPopup)
                chatPopup = null;
            if (closeListener != null)
                closeListener.onClose();
        });
        popup.showAtOffset(Gravity.BOTTOM);
    }

    public boolean isShowing() {
        // False before createView.
        return popup != null && popup.isShowing();
    }

    public void onKeyboardChanged(boolean shown, int height) {
        // Keyboard and activity results are dropped when no chat is open.
        if (chatPopup != null)
            chatPopup.setKeyboardVisible(shown, height);
    }

    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        if (chatPopup != null)
            chatPopup.onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        if (popup != null) {
            // The dismiss listener is cleared first, so releasing does not count as a close and
            // closeListener is not called.
            popup.setDismissListener(null);
            popup.dismissPopup();
            popup.release();
        }
        if (conversationList != null)
            conversationList.release();
        if (adapter != null && listObserver != null)
            adapter.unregisterDataSetObserver(listObserver);
        chatPopup = null;
    }

    /**
     * 会话列表：列表与空白提示，RoomPopup 以 TitleBar 读取其宽、高与动画。
     */
    private class ListBar implements TitleBar {
        private FrameLayout barView;
        private ListView listView;

        @Override
        public View getBarView() {
            // The list view and the empty view are built once on the first call and reused,
            // filling a white frame with the ids R.id.list and R.id.empty_view.
            if (barView == null) {
                barView = new FrameLayout(context);
                barView.setBackgroundColor(Color.WHITE);
                listView = new ListView(context);
                listView.setId(R.id.list);
                barView.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View emptyView = new View(context);
                emptyView.setId(R.id.empty_view);
                barView.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return barView;
        }

        @Override
        public void recycle() {
        }

        @Override
        public int getLeftIconRes() {
            return 0;
        }

        @Override
        public int getRightIconRes() {
            return 0;
        }

        @Override
        public int getRightTextColor() {
            return ImDetailView.MAX_HEIGHT;
        }

        @Override
        public int getBackgroundColor() {
            // RoomPopup reads the window animation style through this getter.
            return R.style.KKRoomPopupLoginAnimation;
        }

        @Override
        public int getTitleColor() {
            // The popup width is MATCH_PARENT, read through this getter.
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public Drawable getBackgroundDrawable() {
            return new ColorDrawable(Color.TRANSPARENT);
        }

        @Override
        public boolean isTitleVisible() {
            return false;
        }
    }
}
