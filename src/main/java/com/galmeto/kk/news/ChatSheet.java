/*
 * Wraps an IM Conversation as an entry in the message list. The constructor first fills the
 * MsgSheetBase fields from the conversation. It then asks UserInfoCache for the peer's profile. If
 * the cache returns a profile at once, it is applied immediately and the InfoListener is told. A
 * profile the cache delivers later through the callback is applied the same way. Equality and
 * hashing use only identity, which is the conversation peer, so two sheets for the same peer are
 * interchangeable in sets and lists.
 */
package com.galmeto.kk.news;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.DatabaseHolder;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.parser.GiftMessageParser;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.struct.MsgSheetBase;

public class ChatSheet extends MsgSheetBase {
    public static final String TAG = ChatSheet.class.getSimpleName();

    /**
     * Receives the sheet each time profile fields have been copied onto it, from either the cached
     * or the callback path.
     */
    interface InfoListener {
        public void onInfoChanged(ChatSheet sheet);
    }

	public int userType;
	public int unreadNum;
    public int age;
    public int level;
	/**
	 * Stays -1 until a profile has been applied through applyInfo.
	 */
	public long userId = -1;
    public String identity;
    /**
     * Kept so that applyInfo can recompute the conversation-derived fields later from the same
     * conversation.
     */
    public Conversation model;

    public ChatSheet(Conversation model, final InfoListener listener) {
        this.model = model;
        this.identity = model.getPeer();
        // seqNo keeps the raw last-message time, while timestamp below is that value multiplied by
        // 1000.
        this.seqNo = model.getLastMessageTime();
        AppLog.logDebug(TAG, "constructor sheet identity = " + this.identity
                + " content = " + model.getSummary());

        // 立即应用 Model 的信息
        applyModel(model);

        // 并从 Cache 或一则请求取得 User 信息
     final ImUserInfo cacheInfo = UserInfoCache.getInstance().loadUserInfo(model.getPeer(),
                new UserInfoCache.UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(ImUserInfo info) {
                        AppLog.logDebug(TAG, "http onInfoGetted identity = " + ChatSheet.this.identity
                                + " info = " + info.getAvatarUrl());
                        applyInfo(info);
                        if (listener != null) {
                            listener.onInfoChanged(ChatSheet.this);
                        }
                    }
                });
        if (cacheInfo != null) {
            AppLog.logDebug(TAG, "cache onInfoGetted identity = " + this.identity + " info = "
                    + cacheInfo.getAvatarUrl());
            applyInfo(cacheInfo);
            if (listener != null) {
                listener.onInfoChanged(ChatSheet.this);
            }
        }
    }

	/**
	 * Derives preview text, time, unread count and read state from the conversation; profile
	 * fields are left for applyInfo.
	 */
	private void applyModel(Conversation model) {
        this.content = buildPreview(this.model.getLastMessage());
        // Multiplying by 1000L keeps the product in long arithmetic, so 1500 becomes 1500000
        // without int overflow.
        this.timestamp = model.getLastMessageTime() * 1000L;
        this.type = 99;
        // Priority and unreadNum both carry the unread count narrowed to int.
        this.priority = (int) model.getUnreadCount();
        this.unreadNum = (int) model.getUnreadCount();
        // Read state comes from the local database, keyed by peer, not from the conversation.
        this.isRead = DatabaseHolder.getDatabase().getReadState(model.getPeer());
    }

    /**
     * 套用用户信息
     */
    private void applyInfo(final ImUserInfo cacheInfo) {
        this.userId = cacheInfo.getUserId();
        this.channel = cacheInfo.getStatus();
        this.title = cacheInfo.getNickname();
        this.name = cacheInfo.getAvatarUrl();
        this.version = cacheInfo.getRole();
        this.userType = cacheInfo.getActor();
        this.age = cacheInfo.getAge();
        this.level = cacheInfo.getLevel();
        this.content = buildPreview(this.model.getLastMessage());
        this.timestamp = this.model.getLastMessageTime() * 1000L;
        this.type = 99;
        this.priority = (int) this.model.getUnreadCount();
        this.unreadNum = (int) this.model.getUnreadCount();
        this.isRead = DatabaseHolder.getDatabase().getReadState(this.model.getPeer());
    }

	/**
	 * 构建本地消息概要
	 */
	private String buildPreview(ChatMessage chat) {
		String content = "";
		if (chat != null) {
			if (chat instanceof CustomMessage) {
				CustomMessage customMessage = (CustomMessage) chat;
				int messageType = customMessage.getMessageType();
				if (messageType == 2) {
					content = new GiftMessageParser(
							chat.getTimMessage()).getSummary().toString();
				} else if (messageType == 3 || messageType == 4) {
					content = ImSdk.getAppContext().getString(R.string
							.kk_video_talking) + chat.buildSummary().toString();
				} else if (messageType == 5) {
					content = chat.buildSummary().toString();
				} else if (messageType == 6) {
					content = chat.buildSummary().toString();
				} else if (messageType == 7) {
					content = chat.buildSummary().toString();
				} else if (messageType == 8 || messageType == 9) {
					content = chat.buildSummary().toString();
				} else {
					content = ImSdk.getAppContext().getString(R.string
							.kk_im_not_support);
				}
			} else {
				content = chat.buildSummary().toString();
			}
		}
		return content;
	}

    /**
     * Only identity is compared, and two null identities count as equal; hashCode below agrees by
     * hashing identity or returning 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatSheet sheet = (ChatSheet) o;

        return identity != null ? identity.equals(sheet.identity) : sheet.identity == null;

    }

    @Override
    public int hashCode() {
        return identity != null ? identity.hashCode() : 0;
    }
}
