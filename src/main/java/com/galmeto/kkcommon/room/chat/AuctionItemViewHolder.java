package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.TextView;

/**
 * Views of an auction result row in the chat list.
 */
public class AuctionItemViewHolder {
    public View contentView;
    /** The winner's name. */
    public TextView nameView;
    /** The price paid. */
    public TextView infoView;
}
