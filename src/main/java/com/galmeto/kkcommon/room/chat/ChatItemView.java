package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a chat row. It knows the row it shows, so that its text can be read out.
 */
public class ChatItemView extends TextView {
    private ChatItem item;

    public ChatItemView(Context context) {
        super(context);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(ChatItem item) {
        this.item = item;
        setContentDescription(item != null ? item.getSummary() : null);
    }

    public ChatItem getItem() {
        return item;
    }
}
