/*
 * Builds the ordered conversation list that feeds a ConversationAdapter, as one shared instance
 * per process. refresh pulls conversations from RefreshManager, drops those that accept rejects,
 * and marks each one sticky. It may also add a placeholder for the current chat user, then sorts
 * with conversationComparator, fills the adapter and posts a redraw on the handler. Listeners get
 * the items last. The adapter and the static config are shared state: release clears config and
 * the adapter's pending work. setAdapterAndConfig must supply them again before the next refresh.
 */
package com.galmeto.meshow.im;

import com.galmeto.bangim.LevelUtils;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.DatabaseHolder;
import com.galmeto.bangim.app.common.conversation.BaseConversationList;
import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.MeshowImPopup.PopupOptions;
import com.galmeto.meshow.room.R;
import com.tencent.TIMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationList extends BaseConversationList<ConversationAdapter> {

    public static final String TAG = ConversationList.class.getSimpleName();

    private static volatile ConversationList instance;

    /**
     * Double-checked lazy singleton: only the first call's adapter and config are used, and later
     * calls return the same instance unchanged. To swap them afterwards, use setAdapterAndConfig.
     */
    public static ConversationList getInstance(ConversationAdapter adapter, PopupOptions config) {
        if (instance == null) {
            synchronized (ConversationList.class) {
                if (instance == null) {
                    instance = new ConversationList(adapter, config);
                }
            }
        }
        return instance;
    }

    /**
     * Static, so every instance sees the last config set. accept dereferences it, so it must be
     * non-null whenever refresh runs.
     */
    private static PopupOptions config;
    private long chatUserId; // 最新会话中有用户时，在置顶后继续显示会话
    private int pageMode;

    @Override
    public void release() {
        super.release();
        config = null;
        // Drops work the adapter still has queued, so nothing from before release reaches it
        // later.
        if (adapter != null && adapter instanceof ConversationAdapter) {
            adapter.clearPending();
        }
    }

    public void setAdapterAndConfig(ConversationAdapter adapter, PopupOptions config) {
        this.adapter = adapter;
        this.config = config;
    }

    private ConversationList(ConversationAdapter adapter, PopupOptions config) {
        super(adapter);
        this.config = config;
    }

    @Override
    public boolean accept(Conversation item) {
        // With autoDismiss on, every conversation passes. Otherwise a conversation is kept only
        // when LevelUtils.isUnknownLevelText is false for its peer.
        return config.autoDismiss || !LevelUtils.isUnknownLevelText(item.getPeer());
    }

    /**
     * Orders the list in three tiers. The conversation whose peer parses to chatUserId comes
     * first, then sticky ones, then everything else. Inside a tier the newest lastMessageTime
     * comes first. Example: non-sticky A at 200 and B at 100 give A, B; if B is sticky, B comes
     * before A.
     */
    Comparator<Conversation> conversationComparator = new Comparator<Conversation>() {
        @Override
        public int compare(Conversation o1, Conversation o2) {
            // Zero or less means there is no chat user, so the first tier is skipped entirely.
            if (chatUserId > 0) {
                if (chatUserId == BangImUtils.parseImId(o2.getPeer())) {
                    return 1;
                } else if (chatUserId == BangImUtils.parseImId(o1.getPeer())) {
                    return -1;
                }
            }
            // 处理优先级高的排在前面的逻辑
            boolean sticky1 = o1.isSticky();
            boolean sticky2 = o2.isSticky();
            if (sticky1 && !sticky2) {
                return -1;
            }
            if (!sticky1 && sticky2) {
                return 1;
            }
            long lastTime1 = o1.getLastMessageTime();
            long lastTime2 = o2.getLastMessageTime();
            // 如果优先级相同，则按照最后时间排序
            return Long.compare(lastTime2, lastTime1);
        }
    };

    @Override
    public void refresh() {
        Logger.debug(TAG, "refresh");
        // 初始会话列表
        chatUserId = RefreshManager.getInstance().getCurrentChatUserId() > 0 ?
                RefreshManager.getInstance().getCurrentChatUserId() : RefreshManager.getInstance().getPendingChatUserId() > 0 ?
                RefreshManager.getInstance().getPendingChatUserId() : RefreshManager.getInstance().getLastChatUserId();
        pageMode = RefreshManager.getInstance().getPageMode();
        List<Conversation> conversations = new ArrayList<>();
        if (adapter != null) {
            // Clearing first means each refresh rebuilds the adapter contents from scratch rather
            // than appending.
            adapter.clear();
            RefreshManager.getInstance().forEachConversation(item -> {
                if (accept(item)) {
                    // The chat user's conversation is forced sticky. Others take their sticky flag
                    // from the database, so flags set in an earlier refresh do not linger.
                    if (BangImUtils.parseImId(item.getPeer()) == chatUserId) {
                        item.setSticky(true);
                    } else {
                        item.setSticky(DatabaseHolder.getDatabase().isStickyPeer(item.getPeer()));
                    }
                    conversations.add(item);
                }
            });
            if (chatUserId > 0) {
                boolean contains = false;
                for (Conversation conversation : conversations) {
                    if (BangImUtils.parseImId(conversation.getPeer()) == chatUserId) {
                        contains = true;
                        break;
                    }
                }
                // A pinned chat user counts as present, so no placeholder is added for them.
                contains |= AppSettings.getInstance().getPinnedUserId() == chatUserId;
                if (!contains && chatUserId > 0) {
                    // Synthesises an empty conversation for a chat user who has no history yet, so
                    // they still appear at the top. Its summary is a fixed prompt string instead
                    // of a last message.
                    TIMConversation conversation = new TIMConversation(BangImUtils.toImId(chatUserId));
                    Conversation chatConversation = new Conversation(conversation) {
                        @Override
                        public CharSequence getSummary() {
                            return ResourceUtil.getStringRes(R.string.kk_room_chat_to_actor);
                        }
                    };
                    chatConversation.setPeer(BangImUtils.toImId(chatUserId));
                    chatConversation.setSticky(true);
                    conversations.add(chatConversation);
                }
            }
            // Sorting happens after the placeholder is added, so the placeholder is ordered by the
            // same rules.
            Collections.sort(conversations, conversationComparator);
            if (adapter != null)
                adapter.addAll(conversations);
            if (handler != null) {
                // Posting defers notifyDataSetChanged to the handler's thread. The adapter is
                // re-checked inside the runnable because it may have been replaced or cleared by
                // then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // Listeners are called even when there is no adapter, in which case they receive whatever
        // getItems holds.
        if (listener != null)
            listener.onDataReady(getItems());
    }
}
