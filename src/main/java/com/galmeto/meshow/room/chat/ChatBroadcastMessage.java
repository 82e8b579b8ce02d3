/*
 * Builds the whole two-coloured row for a lucky gift win once, in the constructor, then serves it
 * through the chat item methods: bindView puts it in the holder's text view, getSummary gives it
 * as plain text, and clear empties the builder. The name is coloured by the knight flag and the
 * rest takes the message colour. After clear, both bindView and getSummary give empty text, so
 * clear belongs after the row is off screen.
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
 * A lucky gift win of the current user: who won, with which gift, the multiple and the money.
 * A click opens the winner.
 */
public class ChatBroadcastMessage implements ChatItem<ChatItemViewHolder>, ChatItem.UserItem, ChatItem.ClickableItem {
    private final SpannableStringBuilder content = new SpannableStringBuilder();
    private final RoomMember user;
    /**
     * giftId, hitId and hitTimes are kept for callers only; none of them appears in the text,
     * while isKnight also picks the name colour.
     */
    public final int giftId;
    public final String hitId;
    public final int hitTimes;
    public final boolean isKnight;

    public ChatBroadcastMessage(Context context, RoomMember user, String giftName, int winType, long totalMoney,
                                int giftId, String hitId, int hitTimes, boolean isKnight) {
        this.user = user;
        this.giftId = giftId;
        this.hitId = hitId;
        this.hitTimes = hitTimes;
        this.isKnight = isKnight;
        // A null user or nickname gives an empty name, so the name span covers zero characters.
        String name = user != null && user.getNickname() != null ? user.getNickname() : "";
        content.append(name);
        content.setSpan(new ForegroundColorSpan(isKnight ? VIP_NAME_COLOR : NAME_COLOR), 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = content.length();
        // Example: gift name "Rose", winType 500 and totalMoney 1000 give " Rose 500", the
        // kk_times text, ", ", the kk_pay_success_gift text, then "1000". A null gift name leaves
        // two spaces.
        content.append(" ").append(giftName == null ? "" : giftName).append(" ")
                .append(String.valueOf(winType)).append(context.getString(R.string.kk_times)).append(", ")
                .append(context.getString(R.string.kk_pay_success_gift)).append(String.valueOf(totalMoney));
        content.setSpan(new ForegroundColorSpan(MESSAGE_COLOR), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public RoomMember getUser() {
        return user;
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
