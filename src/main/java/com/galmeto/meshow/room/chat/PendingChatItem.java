/*
 * Builds one styled line from a pending win message when the item is created and keeps it in a
 * SpannableStringBuilder. bindView shows that line and clear empties it. The name is drawn in the
 * name colour and everything after it in the message colour.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.PendingMessageHolder;
import com.galmeto.meshow.room.R;

import java.util.Map;

/**
 * The wins of the current user gathered while the chat was busy: the gift, the value of one win
 * and how many times each multiple came.
 */
public class PendingChatItem implements ChatItem<ChatItemViewHolder> {
    private final SpannableStringBuilder content = new SpannableStringBuilder();

    public PendingChatItem(Context context, PendingMessageHolder.PendingMessage message) {
        // A null name leaves the name span empty, from 0 to 0.
        content.append(message.name == null ? "" : message.name);
        content.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = content.length();
        content.append(" ").append(context.getString(R.string.kk_pay_success_gift)).append(String.valueOf(message.value));
        // Adds one part per map entry, in the map's iteration order: an entry 10→3 adds " 10",
        // then kk_times, then "x3".
        for (Map.Entry<Integer, Integer> count : message.counts.entrySet()) {
            content.append(" ").append(String.valueOf(count.getKey())).append(context.getString(R.string.kk_times))
                    .append("x").append(String.valueOf(count.getValue()));
        }
        // The message colour covers everything from the space after the name to the end.
        content.setSpan(new ForegroundColorSpan(MESSAGE_COLOR), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void bindView(ChatItemViewHolder holder) {
        if (holder != null) {
            // Clickability is set on each bind, since the holder's view keeps whatever an earlier
            // bind left on it.
            holder.content.setClickable(false);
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
