/*
 * Builds and binds a gift chat line from a GiftMessageParser. The public constructor copies the
 * parsed fields and decides isSelf. appendContent then writes the sender name, the give wording,
 * an optional group count, the gift text and icon, and an optional recorded gift name into a
 * MessageBuilder. The plain text is kept at once and replaced when the builder's callback delivers
 * the spanned version, which then rebinds through the holder stored by bindView. Name taps report
 * the user id to the listener set through setListener.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.NameClickListener;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.richtext.MessageBuilder;

public class GiftChatItem implements ChatItem<ChatItemViewHolder>, ChatItem.ListenerAware {
    private static final String TAG = GiftChatItem.class.getSimpleName();
    private SpannableStringBuilder content = new SpannableStringBuilder();
    private Context context;
    private ChatItemViewHolder holder;
    private ChatItemListener listener;
    private NameClickListener nameClickHandler;
    private RoomMember sender;
    private RoomMember receiver;
    private String label;
    private int textSize;
    private int count;
    private String unit;
    private int comboCount;
    private int groupCount;
    private long senderId;
    private int giftId;
    private boolean isSelf;

    /**
     * Throws NullPointerException when sender or receiver is null or count is zero or less, so a
     * zero-count gift never becomes a row.
     */
    private GiftChatItem(Context context, RoomMember sender, RoomMember receiver, String label, int textSize,
                         int count, String unit, int groupCount, long senderId) {
        if (sender == null || receiver == null || count<=0)
            throw new NullPointerException("message send from can't be null");
        this.context = context.getApplicationContext();
        this.sender = sender;
        this.receiver = receiver;
        this.label = label;
        this.textSize = textSize;
        this.count = count;
        this.unit = unit;
        this.senderId = senderId;
        this.groupCount = groupCount;
    }

    public GiftChatItem(Context context, GiftMessageParser giftMessage) {
        this(context, giftMessage.getSenderInfo(), giftMessage.getReceiverInfo(), giftMessage.getUnit(),
                giftMessage.getGiftId(), giftMessage.getGiftCount(), giftMessage.getGiftName(), giftMessage.getHitTimes(), giftMessage.getRoomId());
        this.comboCount = giftMessage.effectTimes;
        this.giftId = giftMessage.effectId;
        // When senderId equals the receiver's user id, the receiver name is left out and the line
        // reads the sender name plus the give-out string.
        if(senderId == receiver.getUserId()) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        buildText();
    }

    /**
     * Clears content and starts a fresh builder, so a rebuild never repeats text.
     */
    private void buildText(){
        content.clear();
        appendContent(new MessageBuilder());
    }

    private void appendContent(MessageBuilder builder) {
        // append username
        builder.addClickableText(sender.getUserId(), sender.getNickname(),
                sender.getType() == 100004 ? VIP_NAME_COLOR : NAME_COLOR, value -> {
                    if(listener != null)
                        listener.onUserIdClick(value);
                    return null;
                });
        if (isSelf) {
            builder.addColoredText(ResourceUtil.getStringRes(R.string.kk_give_out), null);
        } else {
            builder.addColoredText(ResourceUtil.getStringRes(R.string.kk_give), null)
                    .addClickableText(receiver.getUserId(), receiver.getNickname(),
                            receiver.getType() == 100004 ? VIP_NAME_COLOR : NAME_COLOR, value -> {
                                if(listener != null)
                                    listener.onUserIdClick(value);
                                return null;
                            })
                    .addColoredText(ResourceUtil.getStringRes(R.string.kk_give_out), null);
        }

        // A group count of 1 or less adds nothing; a count of 3 adds "3" followed by the group
        // string.
        if (groupCount > 1) {
            builder.addColoredText(groupCount + ResourceUtil.getStringRes(R.string.kk_group), null);
            content.append(groupCount + ResourceUtil.getStringRes(R.string.kk_group));
        }

        // append gift
        builder.addColoredText(count + label + unit, null)
                .addGift(textSize)
                .setCallback(spanned -> {
                    // Swaps in the spanned text and rebinds; before the first bind, holder is null
                    // and bindView returns early.
                    content = spanned;
                    bindView(holder);
                    return null;
                });

        // A positive effect id appends the formatted recording string with that gift's name from
        // GiftManager.
        if (giftId > 0) {
            Gift gift = GiftManager.getInstance().getGift(giftId);
            builder.addColoredText(ResourceUtil.getFormattedString(R.string.kk_msg_recoding_1, gift.getName()), null);
        }

        // Plain text is ready at once for getSummary and the first bind.
        content = builder.getPlainText();
    }

    @Override
    public String getSummary() {
        return content != null ? content.toString() : "";
    }

    @Override
    public void bindView(ChatItemViewHolder holder) {
        if(holder == null)
            return;
        this.holder = holder;
        new AvatarBinder(sender).bind(holder.head);
        holder.head.setOnClickListener(v -> new NameClickListener.NameClickDispatcher(nameClickHandler).onNameClick(sender));
        if (sender.badges != null && sender.badges.size() > 0) {
            holder.king.setVisibility(View.VISIBLE);
        } else {
            holder.king.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(sender.getAvatar())) {
            Glide.with(context.getApplicationContext()).load(sender.getAvatar()).asBitmap().into(holder.head);
        }
        // LinkMovementMethod lets the clickable name spans inside content receive taps.
        holder.content.setClickable(false);
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());

        holder.content.setText(content);

        // White is the base color for text parts without their own color span.
        holder.content.setTextColor(Color.WHITE);
    }

    @Override
    public void clear() {
        if (content != null) {
            content.clear();
        }
    }


    @Override
    public void setListener(ChatItemListener clickListener) {
        this.listener = clickListener;
    }
}
