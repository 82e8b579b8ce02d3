package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.widget.CircleImageView;

/**
 * Views of one chat row, found once and kept in the row's tag.
 */
public class ChatItemViewHolder {
    /** The row's bubble, behind the text. */
    public View contentView;
    /** The sender's avatar. */
    public CircleImageView head;
    /** The row's text. */
    public ChatItemView content;
    /** A VIP emoticon or animation. */
    public ImageView vipEmo;
    /** Shown when the sender has badges. */
    public View king;
    public View coin;
    public TextView secondButton;

    public void setBgRes(int resId) {
        if (contentView != null) {
            contentView.setBackgroundResource(resId);
        }
    }
}
