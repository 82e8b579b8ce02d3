package com.galmeto.meshow.room.chat;

import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.widget.WearAvatarView;
import com.galmeto.meshow.room.widget.ComboNumberLayout;
import com.galmeto.meshow.room.widget.GiftWinXLayout;

/**
 * A message shown in a gift combo layout. Messages queue by priority, from MAX_PRIORITY down to
 * 0; a message that combos with the one on screen adds to its count instead of replacing it.
 */
public abstract class ChatMessage {
    public static final int PRIORITY_NORMAL = 0;
    /** A gift sent to the current user. */
    public static final int PRIORITY_TO_ME = 1;
    /** A gift the current user sent. */
    public static final int PRIORITY_MINE = 2;
    public static final int MAX_PRIORITY = PRIORITY_MINE;

    public int priority = PRIORITY_NORMAL;

    /**
     * True when this message continues the combo of other.
     */
    public abstract boolean isComboWith(ChatMessage other);

    /**
     * True when this message is the given gift, in the given count, from the given user name.
     */
    public abstract boolean matches(String nickname, int giftId, int count);

    public abstract void bindComboViews(GiftComboViews views);

    /**
     * Level of the combo, which picks the layout's background and the number's colour.
     */
    public abstract int getLevel();

    /**
     * True when this message is a later hit of a combo.
     */
    public abstract boolean isCombo();

    public abstract String getDebugText();

    /**
     * The views of a gift combo layout that a message fills.
     */
    public static class GiftComboViews {
        public TextView nameText;
        public TextView contentText;
        public ImageView giftImage;
        public WearAvatarView avatarView;
        public ComboNumberLayout comboNumber;
        public GiftWinXLayout winLayout;
        public ImageView userIdentify1;
        public ImageView userIdentify2;
        public ImageView userIdentify3;
        public ImageView userIdentify4;
    }
}
