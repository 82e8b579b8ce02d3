package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.struct.UserBean;

/**
 * A horn in the chat: a message a user sent to every room, from the room in hornInfo. A click
 * leads to that room. Horn type 2 is the red horn, whose sender's name is drawn in the VIP colour.
 */
public class HornChatItem implements ChatItem<ChatItemViewHolder>, ChatItem.HornItem, ChatItem.ClickableItem {
    public static final int TYPE_RED_HORN = 2;

    private final SpannableStringBuilder content = new SpannableStringBuilder();
    private final HornInfo hornInfo;
    private final int hornType;

    public HornChatItem(Context context, UserBean sender, HornInfo hornInfo, int hornType) {
        this.hornInfo = hornInfo;
        this.hornType = hornType;
        String name = sender != null && sender.getNickname() != null ? sender.getNickname() : "";
        content.append(name).append(": ");
        content.setSpan(new ForegroundColorSpan(hornType == TYPE_RED_HORN ? VIP_NAME_COLOR : NAME_COLOR), 0,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (hornInfo != null && hornInfo.content != null) {
            int start = content.length();
            content.append(hornInfo.content);
            content.setSpan(new ForegroundColorSpan(MESSAGE_COLOR), start, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public int getHornType() {
        return hornType;
    }

    @Override
    public HornInfo getHornInfo() {
        return hornInfo;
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
