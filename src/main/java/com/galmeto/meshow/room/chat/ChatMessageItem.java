/*
 * Builds and binds one chat message row. The constructor picks a bubble image from the sender's
 * props, buildStyle derives colors and nine-patch bounds from that image's file name, and
 * buildContent assembles a badge, clickable names and a colored body through a MessageBuilder. The
 * plain text is stored at once; when the builder's callback delivers the rich result, messageText
 * is replaced and the row rebinds through the holder kept by the last bindView. For chat types 1
 * and 2 the body is left out, and bindIcons shows an image or animation in vipEmo instead.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.chat.ChatSpan;
import com.galmeto.kkcommon.room.flyway.ColorClickableSpan;
import com.galmeto.kkcommon.shop.VipChecker;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserPropBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.NinePatchFactory;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.animation.AnimatedDrawable;
import com.galmeto.kkcommon.util.animation.AnimationLoader;
import com.galmeto.kkcommon.util.animation.listener.LoadListener;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.richtext.MessageBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMessageItem implements ChatItem<ChatItemViewHolder>, ChatItem.ListenerAware, ChatItem.ChatMsg {

    /**
     * Colors and nine-patch stretch bounds for one message. right and bottom are set one past left
     * and top, which gives a one-pixel stretch area, and useDefaultStyle stays true unless the
     * bubble file name parses.
     */
    static class MessageStyle {
        int left, right, top, bottom;
        @ColorInt
        int nameColor;
        int textColor;
        @ColorInt
        int bubbleColor;
        boolean useDefaultStyle = true;
    }

    private static final String TAG = ChatMessageItem.class.getSimpleName();
    public static final int DEFAULT_TEXT_COLOR =
            Color.parseColor("#474747");

    /**
     * Holds the builder's plain text first, then the spanned result its callback delivers; clear
     * empties it in place.
     */
    private SpannableStringBuilder messageText = new SpannableStringBuilder();
    private SpannableStringBuilder extraText = new SpannableStringBuilder();

    /**
     * Copied from sender.identity: 3 selects the actor level badge, and any other value selects
     * the rich level badge.
     */
    private int msgType = 0;

    private Context context;

    /**
     * Last holder passed to bindView; the builder callback, the bubble load and the animation load
     * all draw through it.
     */
    private ChatItemViewHolder holder;

    public final RoomMember sender;

    private int senderType;

    /**
     * Kept so that later binds restart the same animation instead of loading it again; clear stops
     * and drops it.
     */
    private AnimatedDrawable animDrawable;

    private int chatType;

    /**
     * Placed between the two CommonSetting strings to form the image address, and also used for
     * the animation cache key.
     */
    private int subjectId;

    private MessageStyle style;
    private HashMap<String, Long> clickableKeywords;
    private String bubbleUrl;
    private ChatItem.ChatItemListener clickListener;

    /**
     * Same as the full constructor with no clickable keywords and no props, so no bubble style is
     * used.
     */
    public ChatMessageItem(Context context, RoomMember sender, RoomMember toMember, CharSequence message,
                           int chatType, int specialId) {
        this(context, sender, toMember, message, chatType, specialId, null, null);
    }

    public ChatMessageItem(Context context, RoomMember sender, RoomMember toMember, CharSequence message,
                           int chatType, int specialId,
                           HashMap<String, Long> clickableKeywords, List<UserPropBean> props) {
        // sender is read for type, identity and the name span, so null is refused before any field
        // is set.
        if (sender == null)
            throw new NullPointerException("message send from can't be null");

        this.context = context.getApplicationContext();
        this.sender = sender;
        this.senderType = sender.getType();
        this.msgType = sender.identity;
        this.chatType = chatType;
        this.subjectId = specialId;
        this.clickableKeywords = clickableKeywords;
        // bubbleUrl must be set before buildContent, because buildStyle reads it; when several
        // props have type 9, the last one wins.
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                UserPropBean prop = props.get(i);
                if (prop.getType() == 9) {
                    this.bubbleUrl = prop.getLargeUrl();
                }
            }
        }
        buildContent(sender, toMember, message);
    }

    /**
     * The builder receives the badge, then the sender name with ": ", then the optional "@"
     * receiver, then the body.
     */
    private void buildContent(RoomMember sender, RoomMember toMember, CharSequence message) {
        style = buildStyle();
        MessageBuilder messageBuilder = new MessageBuilder();

        // stealth badge or level icon ahead of the name
        if (sender.isStealth()) {
            messageBuilder.addStealthBadge();
        }
        if (!sender.isStealth()) {
            if (msgType == 3)
                messageBuilder.addActorLevel(sender.actorLevel);
            else messageBuilder.addRichLevel(sender.getRichLevel(), sender.getUserId());
        }
        // The lambdas read clickListener when tapped rather than when built, so a listener set
        // later through setListener still gets the clicks.
        messageBuilder.addClickableText(sender.getUserId(), sender.getNickname() + ": ", style.nameColor, value -> {
            if (clickListener != null)
                clickListener.onUserIdClick(sender.getUserId());
            return null;
        });

        if (toMember != null)
            messageBuilder.addClickableText(toMember.getUserId(), "@" + toMember.getNickname(), style.textColor, value -> {
                if (clickListener != null)
                    clickListener.onUserIdClick(toMember.getUserId());
                return null;
            });

        // Chat types 1 and 2 carry no text body; bindIcons shows their content as an image.
        if (!isSpecialChatType()) {

            String content = message.toString();

            SpannableStringBuilder contentSpan = new SpannableStringBuilder(message);

            // The whole body takes bubbleColor, which is white unless the bubble file name
            // supplies a color.
            contentSpan.setSpan(new ForegroundColorSpan(style.bubbleColor),
                    0, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentSpan.setSpan(new ForegroundColorSpan(style.bubbleColor),
                    0, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Only the first occurrence of each keyword becomes clickable, because indexOf gives
            // one start. Offsets taken from content fit contentSpan because both come from the
            // same message. Example: keywords {"Bob": 7} in "hi Bob, Bob" make only 3 to 6
            // clickable, and a tap reports id 7.
            if (clickableKeywords != null && clickableKeywords.size() > 0) {
                for (Map.Entry<String, Long> keyword : clickableKeywords.entrySet()) {
                    String word = keyword.getKey();
                    final Long targetId = keyword.getValue();
                    if (content.contains(word)) {
                        int wordStart = content.indexOf(word);
                        int wordEnd = wordStart + word.length();
                        contentSpan.setSpan(new ColorClickableSpan(style.textColor) {
                            @Override
                            public void onClick(View view) {
                                if (clickListener != null)
                                    clickListener.onUserIdClick(targetId);
                            }
                        }, wordStart, wordEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            messageBuilder.addText(contentSpan);
        }

        // The plain text is ready at once for getSummary and an early bind; the callback may
        // replace it later.
        messageText = messageBuilder.getPlainText();

        // If the rich text arrives before any bind, holder is still null and bindView returns, so
        // the new text waits for the first bind.
        messageBuilder.setCallback(spanned -> {
            messageText = spanned;
            bindView(holder);
            return null;
        });
    }

    private boolean isSpecialChatType() {
        return chatType == 1 ||
                chatType == 2;
    }

    @Override
    public void bindView(ChatItemViewHolder holder) {
        if (holder == null)
            return;

        // Stored for the async callbacks; a recycled holder is taken over by whichever item binds
        // it next.
        this.holder = holder;

        bindIcons(holder);

        new AvatarBinder(sender).bind(holder.head);

        // Reads style, which buildContent already set; it does nothing for the default style or
        // for chat types 1 and 2.
        loadBubbleBackground();

        holder.head.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onUserIdClick(sender.getUserId());
        });

        if (sender.badges != null && sender.badges.size() > 0) {
            holder.king.setVisibility(View.VISIBLE);
        } else {
            holder.king.setVisibility(View.GONE);
        }

        holder.content.setText(messageText);
    }

    /**
     * By default, VIP senders get the pink name color and others the normal one, the text gets the
     * normal name color, and the body is white.
     */
    private MessageStyle buildStyle() {
        MessageStyle style = new MessageStyle();
        style.nameColor = VipChecker.isVip(senderType) ?
                ResourceUtil.getColorRes(R.color.kk_ff0084)
                : ResourceUtil.getColorRes(R.color.kk_message_normal_name);
        style.textColor = ResourceUtil.getColorRes(R.color.kk_message_normal_name);
        style.bubbleColor = Color.WHITE;

        if (!isSpecialChatType()) {
            if (!TextUtils.isEmpty(bubbleUrl)) {
                // bubble file name ends with _left_top_nameColor_textColor
                String[] frags = bubbleUrl.replace(".png", "").split("_");
                // At least five pieces are needed; with fewer, the defaults stay. Example:
                // "x_3_5_ff0000_00ff00.png" gives left 3, right 4, top 5, bottom 6, name and text
                // #ff0000 and body #00ff00. A non-numeric bound or a bad hex value makes the parse
                // calls throw out of the constructor.
                if (frags.length > 4) {
                    style.left = Integer.parseInt(frags[frags.length - 4]);
                    style.right = style.left + 1;
                    style.top = Integer.parseInt(frags[frags.length - 3]);
                    style.bottom = style.top + 1;
                    style.nameColor = Color.parseColor("#" + frags[frags.length - 2]);
                    style.textColor = style.nameColor;
                    style.bubbleColor = Color.parseColor("#" + frags[frags.length - 1]);
                    style.useDefaultStyle = false;
                }
            }
        }

        return style;
    }

    private void loadBubbleBackground() {
        // Runs only when buildStyle parsed a bubble and the chat type is not 1 or 2; the bitmap is
        // stretched using the bounds from the file name.
        if (!style.useDefaultStyle && !isSpecialChatType()) {
            if (!TextUtils.isEmpty(bubbleUrl)) {
                Glide.with(KKCommonApplication.getInstance())
                        .load(bubbleUrl)
                        .asBitmap()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                                // Runs asynchronously and uses the holder stored by the latest
                                // bind, only while its row still shows this message. Padding is
                                // 14, 12, 20 and 12 dp for left, top, right and bottom.
                                if (holder.content.getItem() != ChatMessageItem.this)
                                    return;
                                holder.contentView.setBackground(NinePatchFactory.createNinePatch(bitmap,
                                        style.left, style.right, style.top, style.bottom));
                                holder.contentView.setPadding(CommonUtil.dpToPx(14.f),
                                        CommonUtil.dpToPx(12.f),
                                        CommonUtil.dpToPx(20.f),
                                        CommonUtil.dpToPx(12.f));
                            }
                        });
            }
        }
    }

    /**
     * For chat types 1 and 2, vipEmo shows an image whose address depends on whether the type is
     * 1. With animations on, the first bind also loads an animation from the local cache file, and
     * later binds stop, set and start the stored one. Other types hide vipEmo and attach the
     * message's ChatSpans.
     */
    private void bindIcons(ChatItemViewHolder holder) {
        if (isSpecialChatType()) {
            holder.vipEmo.setVisibility(View.VISIBLE);
            if (AppSettings.getInstance().isAnimEnabled()) {
                if (animDrawable == null) {
                    Glide.with(context.getApplicationContext()).
                            load(CommonSetting.getInstance().getPrimaryStrA(chatType == 1) + subjectId +
                                    CommonSetting.getInstance().getPrimaryStrB(chatType == 1)).
                            asBitmap().
                            into(holder.vipEmo);
                    String key = CommonUtil.buildCacheKey(subjectId, chatType == 1);
                    // The animation loads only from an existing cache file; without one, the
                    // static image stays.
                    if (new File(key).exists()) {
                        AnimationLoader.getInstance().load("file://" + key, holder.vipEmo,
                                new AnimationLoader.Options(9999, true, false),
                                new LoadListener() {
                                    @Override
                                    public void onLoaded(AnimatedDrawable animDrawable) {
                                        super.onLoaded(animDrawable);
                                        // Stored for reuse, and drawn into the item's latest
                                        // holder, which may differ from the holder passed to this
                                        // bind.
                                        ChatMessageItem.this.animDrawable = animDrawable;
                                        ChatMessageItem.this.holder.vipEmo.setImageDrawable(ChatMessageItem.this.animDrawable);
                                    }
                                });
                    }
                } else {
                    animDrawable.stop();
                    holder.vipEmo.setImageDrawable(animDrawable);
                    animDrawable.start();
                }
            } else {
                Glide.with(context.getApplicationContext()).
                        load(CommonSetting.getInstance().getPrimaryStrA(chatType == 1) + subjectId +
                                CommonSetting.getInstance().getPrimaryStrB(chatType == 1)).
                        asBitmap().
                        into(holder.vipEmo);
            }
        } else {
            holder.vipEmo.setVisibility(View.GONE);
            // ChatSpans are attached to holder.content, the view bindView sets the text on. This runs
            // before that text is set.
            ChatSpan[] chatSpans = messageText.getSpans(0, messageText.length(), ChatSpan.class);
            if (chatSpans != null) {
                for (ChatSpan chatSpan : chatSpans) {
                    if (holder != null) {
                        chatSpan.attachTo(holder.content);
                    } else {
                        chatSpan.attachTo(null);
                    }
                }

            }
        }
    }

    @Override
    public void clear() {
        // Dropping the animation makes the next bind load it again.
        extraText.clear();
        messageText.clear();
        if (animDrawable != null)
            animDrawable.stop();
        animDrawable = null;
    }

    @Override
    public String getSummary() {
        // Removes every occurrence of the four tokens from the plain text, and rebuilds the String
        // on each call.
        return messageText == null ? null : messageText.toString().replaceAll("isMys", "").replaceAll("ident", "").
                replaceAll("richLv", "").replaceAll("reCharge", "");
    }

    @Override
    public void setListener(ChatItemListener listener) {
        clickListener = listener;
    }
}
