/*
 * Builds one chat line as styled text. The constructor keeps the application context, lays a base
 * colour span over the still empty builder, and then lets the subclass's fillContent append the
 * message, so a subclass only has to supply fillContent. bindView pushes the finished text and a
 * fixed head image into a view holder, and clear empties the shared builder.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

public abstract class BaseChatItem implements ChatItem<ChatItemViewHolder> {
    private SpannableStringBuilder content = new SpannableStringBuilder();
    private Context appContext;

    public BaseChatItem(Context context, ChatMessage chatMessage) {
        appContext = context.getApplicationContext();
        applyColorSpan(context);
        fillContent(context, chatMessage, content);
    }

    public void applyColorSpan(Context context) {
        // Set on the still empty builder, so it is inclusive and grows over the text fillContent
        // appends; spans that fillContent sets later colour their part over it.
        content.setSpan(new ForegroundColorSpan(MESSAGE_COLOR), 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public void bindView(ChatItemViewHolder viewHolder) {
        // A null holder is ignored and nothing is bound.
        if (viewHolder != null) {
            Glide.with(appContext.getApplicationContext()).load(R.drawable.kk_room_bottom_info).asBitmap().into(viewHolder.head);
            viewHolder.content.setClickable(false);
            // LinkMovementMethod lets any clickable spans that fillContent placed in the text
            // react to taps, and the transparent highlight hides the background a tap would
            // otherwise leave.
            viewHolder.content.setHighlightColor(Color.TRANSPARENT);
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.content.setText(content);
        }
    }

    @Override
    public void clear() {
        content.clear();
    }

    protected abstract void fillContent(Context context, ChatMessage chatMessage, SpannableStringBuilder content);
}
