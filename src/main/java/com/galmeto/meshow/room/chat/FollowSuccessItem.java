/*
 * Builds a follow-success notice: the follower's nickname as a clickable span, followed by the
 * white follow string. The text is built once in the constructor and shown by bindView next to a
 * fixed icon in the head view. The listener passed to the constructor receives the follower's user
 * id on a tap.
 */
package com.galmeto.meshow.room.chat;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.ColorClickableSpan;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.parser.RoomEvent;

public class FollowSuccessItem implements ChatItem<ChatItemViewHolder>, ChatItem.UserSource {

    /**
     * Full row text; followText is appended into it, so clearing followText afterwards does not
     * change messageText.
     */
    public SpannableStringBuilder messageText = new SpannableStringBuilder();
    public SpannableStringBuilder followText = new SpannableStringBuilder();

    private final RoomMember user;
    private ChatItemListener listener;

    public FollowSuccessItem(RoomEvent roomEvent, ChatItem.ChatItemListener listener) {
        this.listener = listener;
        this.user = roomEvent.getUser();
        buildMessage();
    }

    private void buildMessage(){
        String followStr = ResourceUtil.getStringRes(R.string.kk_room_follow_success);
        ColorClickableSpan colorClickableSpan = new ColorClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(listener != null) {
                    listener.onUserIdClick(user.getUserId());
                }
            }
        };
        // Type 100001 gets the normal name color and 100004 the pink one; any other type keeps the
        // span's own default color.
        if (user.getType() == 100001) {
            colorClickableSpan.setColor(ResourceUtil.getColorRes(R.color.kk_message_normal_name));
        } else if (user.getType() == 100004) {
            colorClickableSpan.setColor(ResourceUtil.getColorRes(R.color.kk_ff0084));
        }
        String nickname = user.getNickname();
        messageText.append(nickname);
        // The span covers only the nickname: the builder starts empty, so the start is its length
        // minus the nickname length, which is 0.
        messageText.setSpan(colorClickableSpan, messageText.length() - nickname.length(), messageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        followText.append(followStr);
        followText.setSpan(new ForegroundColorSpan(ResourceUtil
                .getColorRes(R.color.kk_ffffff)), 0, followStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.append(followText);
    }

    @Override
    public void bindView(ChatItemViewHolder holder) {
        if (holder != null) {
            // The head shows a fixed drawable, not the follower's avatar; a null holder is
            // ignored.
            Glide.with(KKCommonApplication.getInstance())
                    .load(R.drawable.kk_room_bottom_info).asBitmap().into(holder.head);

            holder.content.setText(messageText);
        }
    }

    @Override
    public String getSummary() {
        return messageText != null ? messageText.toString() : null;
    }

    @Override
    public void clear() {
        messageText.clear();
        followText.clear();
    }

    @Override
    public UserBean getUser() {
        return user;
    }
}
