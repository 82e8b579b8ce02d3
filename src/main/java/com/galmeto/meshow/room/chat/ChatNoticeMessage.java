/*
 * Builds a notice row in the constructor: the localized notice label plus ": " in the name colour,
 * then the notice text in the message colour. bindView, getSummary and clear serve it like the
 * other chat items.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

/**
 * A notice of the room in the chat list, headed by the notice label.
 */
public class ChatNoticeMessage implements ChatItem<ChatItemViewHolder> {
    private final SpannableStringBuilder content = new SpannableStringBuilder();

    public ChatNoticeMessage(Context context, String text) {
        String label = context.getString(R.string.kk_news_bulletin) + ": ";
        content.append(label);
        content.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null text leaves only the label.
        if (text != null) {
            content.append(text);
            // The text span starts at the label's length, which is the builder's length before the
            // text was appended.
            content.setSpan(new ForegroundColorSpan(MESSAGE_COLOR), label.length(), content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void bindView(ChatItemViewHolder holder) {
        if (holder != null) {
            // The text view is made non-clickable on each bind, in line with this item not
            // implementing ClickableItem. The other items shown here leave that flag as it was.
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
