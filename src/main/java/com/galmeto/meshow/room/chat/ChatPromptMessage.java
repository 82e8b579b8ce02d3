/*
 * Holds a fixed login prompt: the constructor fills the builder with the localized text, bindView
 * puts it in the holder, getSummary returns it as plain text, and clear empties it, so binds after
 * clear show nothing.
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
 * Asks a visitor to log in; a click on the row goes to the list's listener.
 */
public class ChatPromptMessage implements ChatItem<ChatItemViewHolder>, ChatItem.ClickableItem {
    private final SpannableStringBuilder content = new SpannableStringBuilder();

    public ChatPromptMessage(Context context) {
        content.append(context.getString(R.string.kk_login_not_yet));
        // One span covers the whole string from 0 to its end, so the prompt has only the name
        // colour and no message-coloured part.
        content.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
