/*
 * Builds a gift message from a socket gift parser and gives the combo layout what it needs. It
 * decides whether two messages form one combo, works out the combo level from the hit count, and
 * fills the layout's text, images and counters. The constructor copies the sender and receiver
 * details and raises priority when the current user sent or received the gift. hitTimes and
 * giftWin are the only fields that can change after construction.
 */
package com.galmeto.meshow.room.chat;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

/**
 * A gift sent in the room, as a gift combo layout shows it: sender, receiver, gift and the
 * number of hits so far.
 */
public class GiftChatMessage extends ChatMessage {
    /** Hit counts at which the combo reaches the next level. */
    private static final int[] LEVEL_HITS = {10, 30, 66, 99, 188};

    public final long senderId;
    public final String senderName;
    public final String senderAvatar;
    public final long receiverId;
    public final String receiverName;
    public final int giftId;
    public final String giftName;
    public final int giftCount;
    public final String unit;
    /** How many times this gift was sent in a row, this one included. */
    public int hitTimes;
    /** The win multiple of a lucky gift, 0 when it won nothing. */
    public int giftWin;

    public GiftChatMessage(GiftMessageParser parser) {
        RoomMember sender = parser.getSenderInfo();
        RoomMember receiver = parser.getReceiverInfo();
        // A missing sender or receiver gives id 0 and null name and avatar fields.
        senderId = sender != null ? sender.getUserId() : 0;
        senderName = sender != null ? sender.getNickname() : null;
        senderAvatar = sender != null ? sender.getAvatar() : null;
        receiverId = receiver != null ? receiver.getUserId() : 0;
        receiverName = receiver != null ? receiver.getNickname() : null;
        giftId = parser.getGiftId();
        giftName = parser.getGiftName();
        giftCount = parser.getGiftCount();
        unit = parser.getUnit();
        hitTimes = parser.getHitTimes();
        // effectTimes is the lucky-gift multiple; 0 hides the win layout in bindComboViews.
        giftWin = parser.effectTimes;
        long myId = AppSettings.getInstance().getUserId();
        // Sending takes precedence: a gift to oneself gets PRIORITY_MINE. Otherwise priority keeps
        // the value ChatMessage gives it.
        if (senderId == myId) {
            priority = PRIORITY_MINE;
        } else if (receiverId == myId) {
            priority = PRIORITY_TO_ME;
        }
    }

    @Override
    public boolean isComboWith(ChatMessage other) {
        if (!(other instanceof GiftChatMessage)) {
            return false;
        }
        GiftChatMessage msg = (GiftChatMessage) other;
        // The same sender, receiver, gift and per-send count make one combo; hit counts are not
        // compared.
        return msg.senderId == senderId && msg.receiverId == receiverId && msg.giftId == giftId
                && msg.giftCount == giftCount;
    }

    @Override
    public boolean matches(String nickname, int giftId, int count) {
        // Matches by sender nickname, not user id; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(nickname, senderName) && this.giftId == giftId && giftCount == count;
    }

    @Override
    public void bindComboViews(GiftComboViews views) {
        if (views.nameText != null) {
            views.nameText.setText(senderName);
        }
        if (views.contentText != null) {
            // Builds the kk_give string, then the receiver, a space, the count, the unit and the
            // gift name; a null unit or gift name adds nothing.
            views.contentText.setText(ResourceUtil.getStringRes(R.string.kk_give) + receiverName + " "
                    + giftCount + (unit == null ? "" : unit) + (giftName == null ? "" : giftName));
        }
        if (views.giftImage != null) {
            String iconUrl = GiftManager.getInstance().getGiftIconUrl(giftId);
            // Without an icon URL, the gift image keeps whatever it showed before.
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(KKCommonApplication.getInstance()).load(iconUrl).asBitmap().into(views.giftImage);
            }
        }
        if (views.avatarView != null && !TextUtils.isEmpty(senderAvatar)) {
            Glide.with(KKCommonApplication.getInstance()).load(senderAvatar).asBitmap()
                    .into(views.avatarView.getAvatarView());
        }
        if (views.comboNumber != null) {
            // The counter shows only from the second hit on; a single send is also level 0.
            views.comboNumber.setLevel(getLevel()).setNumber(hitTimes);
            views.comboNumber.setVisibility(hitTimes > 1 ? View.VISIBLE : View.GONE);
        }
        if (views.winLayout != null) {
            if (giftWin > 0) {
                views.winLayout.setVisibility(View.VISIBLE);
                views.winLayout.showCount(giftWin);
            } else {
                views.winLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLevel() {
        int level = 0;
        // Counts the thresholds hitTimes has reached: 9 gives 0, 30 gives 2, and 188 or more gives
        // 5.
        while (level < LEVEL_HITS.length && hitTimes >= LEVEL_HITS[level]) {
            level++;
        }
        return level;
    }

    @Override
    public boolean isCombo() {
        // Uses the same rule as the counter's visibility in bindComboViews.
        return hitTimes > 1;
    }

    @Override
    public String getDebugText() {
        return senderName + "->" + receiverName + " gift " + giftId + " x" + giftCount + " hit " + hitTimes
                + " priority " + priority;
    }
}
