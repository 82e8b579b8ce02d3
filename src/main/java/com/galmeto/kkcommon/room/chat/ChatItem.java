package com.galmeto.kkcommon.room.chat;

import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * One row of the room's chat list. The list binds it to a view holder of type T and clears it
 * when the row is dropped; getSummary is the row's plain text (for copying and accessibility).
 */
public interface ChatItem<T> {
    /** Colour of a row's message text. */
    int MESSAGE_COLOR = 0xffffffff;
    /** Colour of a plain user's name. */
    int NAME_COLOR = 0xffffd630;
    /** Colour of a VIP user's name. */
    int VIP_NAME_COLOR = 0xffff0084;

    void bindView(T holder);

    void clear();

    String getSummary();

    /**
     * Clicks on chat rows and on the user names in them.
     */
    interface ChatItemListener {
        void onItemClick(ChatItem item);

        void onUserClick(RoomMember user);

        void onUserIdClick(long userId);
    }

    /**
     * Hands every click to another listener; subclasses override what they handle themselves.
     */
    class DelegatingChatItemListener implements ChatItemListener {
        private final ChatItemListener delegate;

        public DelegatingChatItemListener(ChatItemListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onItemClick(ChatItem item) {
            if (delegate != null) {
                delegate.onItemClick(item);
            }
        }

        @Override
        public void onUserClick(RoomMember user) {
            if (delegate != null) {
                delegate.onUserClick(user);
            }
        }

        @Override
        public void onUserIdClick(long userId) {
            if (delegate != null) {
                delegate.onUserIdClick(userId);
            }
        }
    }

    /** A row that takes the list's click listener. */
    interface ListenerAware {
        void setListener(ChatItemListener listener);
    }

    /** A row the whole of which is clicked. */
    interface ClickableItem {
    }

    /** A clickable row with a second button that is clicked as well. */
    interface SecondButtonItem extends ClickableItem {
    }

    /** A clickable row of which only the second button is clicked. */
    interface SecondButtonOnlyItem extends ClickableItem {
    }

    /** A row with links in its text. */
    interface LinkableItem {
    }

    /** A row that opens a link. */
    interface LinkItem extends LinkableItem, ListenerAware {
        String getLink();

        int getLinkType();
    }

    /** A user's chat message. */
    interface ChatMsg {
    }

    /** A row that opens a user's card. */
    interface UserItem {
        RoomMember getUser();
    }

    /** A row about one user. */
    interface UserSource {
        UserBean getUser();
    }

    /** A horn (room-wide announcement) row that leads to the announcing room. */
    interface HornItem {
        HornInfo getHornInfo();
    }

    class HornInfo {
        /** The room the horn was sent from. */
        public UserBean target;
        public String content;

        public HornInfo(UserBean target, String content) {
            this.target = target;
            this.content = content;
        }
    }

    /** An action picked on a user in a row. */
    interface OnActionListener {
        void onAction(int type, long userId);
    }

    final class TextTruncator {
        private TextTruncator() {
        }

        /**
         * At most maxLength characters, the cut marked with "...".
         */
        public static String truncate(String text, int maxLength) {
            return CommonUtil.truncateText(text, maxLength);
        }
    }
}
