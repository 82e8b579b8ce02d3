/*
 * Composes a row in the constructor from an optional sender, an optional receiver and optional
 * text, then serves it through bindView, getSummary and clear like the other chat items. Both
 * names take the name colour and the text takes the colour the caller passes.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.R;

/**
 * A row of given content in one colour, from one user to another; a click opens the sender.
 */
public class ChatCustomMessage implements ChatItem<ChatItemViewHolder>, ChatItem.UserItem, ChatItem.ClickableItem {
    /**
     * Callers can pass this as the color to match the text colour of the other messages.
     */
    public static final int DEFAULT_COLOR = MESSAGE_COLOR;

    private final SpannableStringBuilder content = new SpannableStringBuilder();
    private final RoomMember userFrom;

    public ChatCustomMessage(Context context, RoomMember userTo, RoomMember userFrom, CharSequence text, int color) {
        this.userFrom = userFrom;
        // Without a sender nickname the row holds only the text: there is no receiver part and no
        // ": " separator, even when userTo is set.
        if (userFrom != null && userFrom.getNickname() != null) {
            content.append(userFrom.getNickname());
            content.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (userTo != null && userTo.getNickname() != null) {
                int start = content.length();
                // Example: sender A and receiver B give A, the kk_give text, B, ": ", then the
                // text. With no receiver the row is "A: " plus the text.
                content.append(context.getString(R.string.kk_give)).append(userTo.getNickname());
                content.setSpan(new ForegroundColorSpan(NAME_COLOR), start, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.append(": ");
        }
        // A null text leaves the row ending at the separator, or empty when there is no sender
        // either.
        if (text != null) {
            int start = content.length();
            content.append(text);
            content.setSpan(new ForegroundColorSpan(color), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The sender, not the receiver, is the row's user, and it may be null.
     */
    @Override
    public RoomMember getUser() {
        return userFrom;
    }

    @Override
    public void bindView(ChatItemViewHolder holder) {
        if (holder != null) {
            holder.content.setText(content);
        }
    }

    @Override
    public void clear() {
        content.clear();
    }

    @Override
    public String getSummary() {
        return content.toString();
    }
}
