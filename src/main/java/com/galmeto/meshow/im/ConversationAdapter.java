package com.galmeto.meshow.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.LevelUtils;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.app.common.parser.GiftMessageParser;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.Conversation;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.kkcommon.CircleCrop;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.tencent.TIMMessageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the IM conversation list. Each row is bound only after its user info arrives from
 * UserInfoCache.
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private final String tag = ConversationAdapter.class.getSimpleName();

    /**
     * Identifies with a user-info lookup still outstanding. clearPending cancels them.
     */
    List<String> pendingIds;

    public ConversationAdapter(Context ctx) {
        super(ctx, R.layout.kk_meshow_im_conversatiion_list_item, new ArrayList());
    }

    @Override
    public int getViewTypeCount() {
        // Two row types: 0 for ids accepted by isValidLevel (official), 1 for all others. Recycled
        // rows are reused only within their type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An identify that fails to parse falls back to type 1 instead of breaking the list.
        try {
            Conversation item = getItem(position);
            long imId = BangImUtils.parseImId(item.getPeer());
            return LevelUtils.isValidLevel(imId) ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder h;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with no parent, so the XML root's layout params are not applied.
            convertView = inflater.inflate(R.layout.kk_meshow_im_conversatiion_list_item, null);
            h = new ViewHolder();
            h.rootView = convertView.findViewById(R.id.root_view);
            h.avatarView = convertView.findViewById(R.id.head);
            h.levelView = convertView.findViewById(R.id.level);
            h.nicknameView = convertView.findViewById(R.id.nickname);
            h.titleView = convertView.findViewById(R.id.title);
            h.unreadView = convertView.findViewById(R.id.count);
            h.timeView = convertView.findViewById(R.id.lastTime);
            h.privateChatView = convertView.findViewById(R.id.tvPrivateChat);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        int viewType = getItemViewType(position);
        fillData(h, viewType, getItem(position));
        return convertView;
    }

    private void fillData(final ViewHolder h, final int viewType, final Conversation conversation) {
        Logger.verbose(tag, "fillData " + viewType + " , " + conversation.getPeer());
        if (pendingIds == null) pendingIds = new ArrayList<>();
        pendingIds.add(conversation.getPeer());
        // Binding waits for this callback, which removes one occurrence of the id from pendingIds.
        UserInfoCache.getInstance().getUserInfo(conversation.getPeer(), userInfo -> {
            pendingIds.remove(conversation.getPeer());
            bindConversation(h, viewType, conversation, userInfo);
        });
    }

    private void bindConversation(ViewHolder h, int viewType, Conversation conversation, ImUserInfo userInfo) {
        boolean official = viewType == 0;

        h.titleView.setVisibility(View.VISIBLE);
        h.timeView.setVisibility(View.VISIBLE);

        // Reset first because rows are recycled; sticky rows then override it.
        h.rootView.setBackgroundResource(R.color.kk_background_white);
        // 会话置顶 kk_fffeec
        if (conversation.isSticky()) {
            h.rootView.setBackgroundResource(R.color.kk_fffeec);
        }
        // 头像加载
        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                .load(userInfo.getPortraitUrl())
                .transform(new BitmapTransformation[]{new CircleCrop(KKCommonApplication.getInstance().getApplicationContext())})
                .placeholder(userInfo.getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                .into(h.avatarView);
        // 官方提示icon
        if (official) {
            h.levelView.setVisibility(View.VISIBLE);
            h.levelView.setImageResource(R.drawable.kk_room_offical_icon);
        } else {
            // Non-official rows use the role icon if any. Otherwise actors get their actor-level
            // icon, and others get a rich-level icon.
            int roleIcon = levelIconRes(userInfo.getRole());
            if (roleIcon > 0) {
                h.levelView.setVisibility(View.VISIBLE);
                h.levelView.setImageResource(roleIcon);
            } else if (userInfo.getActor() == 1) {
                int levelIcon = ResourceUtil.getActorLevelIconResId(userInfo.getLevel());
                if (levelIcon > 0) {
                    h.levelView.setVisibility(View.VISIBLE);
                    h.levelView.setImageResource(levelIcon);
                } else {
                    h.levelView.setVisibility(View.GONE);
                }
            } else {
                ResourceUtil.loadRichLevelIcon(userInfo.getAge(), userInfo.getUserId(), h.levelView);
            }
        }
        h.nicknameView.setText(userInfo.getNickname());
        // 标题
        if ((conversation.getLastMessage() == null ? 0 : conversation.getLastMessage().getTimMessage().status().ordinal()) == TIMMessageStatus.SendFail.ordinal()) {
            // 消息发送失败
            Drawable errorDrawable = ResourceUtil.getDrawableRes(R.drawable.kk_base_im_send_fail);
            // Bounds are raw pixels (30 by 30), not scaled by density, unlike the 4 dp padding.
            errorDrawable.setBounds(0, 0, 30, 30);
            h.titleView.setCompoundDrawables(errorDrawable, null, null, null);
            h.titleView.setCompoundDrawablePadding(CommonUtil.dpToPx(4));
            h.titleView.setText(buildSummary(conversation));
        } else {
            // Cleared so a recycled row does not keep the failure icon.
            h.titleView.setCompoundDrawables(null, null, null, null);
            h.titleView.setText(buildSummary(conversation));
        }

        h.timeView.setText(BangImUtils.formatTime(conversation.getLastMessageTime()));

        // 未读
        long unreadCount = conversation.getUnreadCount();
        // Counts above 99 show as "99+": 120 gives "99+", 5 gives "5". The badge is hidden at 0.
        String showCount = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
        h.unreadView.setText(showCount);
        h.unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

        // Target is the current chat user if above 0, else the pending one if above 0, else the
        // last chat user.
        long targetId = RefreshManager.getInstance().getCurrentChatUserId() > 0 ? RefreshManager.getInstance().getCurrentChatUserId()
                : RefreshManager.getInstance().getPendingChatUserId() > 0
                ? RefreshManager.getInstance().getPendingChatUserId() : RefreshManager.getInstance().getLastChatUserId();
        if (targetId > 0 && targetId == BangImUtils.parseImId(conversation.getPeer())) {
            // For the target conversation with no last message, the summary and private-chat
            // marker show and the unread badge is hidden.
            if (conversation.getLastMessage() == null) {
                h.titleView.setText(conversation.getSummary());
                h.unreadView.setVisibility(View.GONE);
                h.privateChatView.setVisibility(View.VISIBLE);
            } else {
                h.privateChatView.setVisibility(View.GONE);
            }
        } else {
            h.privateChatView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps role codes to icons. Any unlisted role, -1 included, returns -1, which callers treat as
     * no icon.
     */
    private int levelIconRes(int role) {
        if (role != -1) {
            int icon = 0;
            switch (role) {
                case 8:
                    icon = R.drawable.kk_room_training_icon;
                    break;
                case 5:
                    icon = R.drawable.kk_room_agency_icon;
                    break;
                case 4:
                    icon = R.drawable.kk_room_offical_icon;
                    break;
                case 7:
                    icon = R.drawable.kk_room_inspector_icon;
                    break;
                case 9:
                    icon = R.drawable.kk_room_operating_icon;
                    break;
            }
            return icon > 0 ? icon : -1;
        }
        return -1;
    }

    /**
     * 构造会话内容
     */
    private CharSequence buildSummary(Conversation conversation) {
        ChatMessage detail = conversation.getLastMessage();
        if (detail == null) return "";
        Logger.debug(tag, "getSummary = " + detail.buildSummary());
        if (detail instanceof CustomMessage) {
            // Types 2, 3, 4, 6, 7, 8 and 9 have summaries, with a video-talk prefix for 3 and 4.
            // Any other custom type shows the not-supported string.
            switch (((CustomMessage) detail).getMessageType()) {
                case 2:
            return new GiftMessageParser(detail.getTimMessage()).getSummary().toString();
                case 3:
                case 4:
                    return ImSdk.getAppContext().getString(com.galmeto.bangim.R.string.kk_video_talking) + detail.buildSummary().toString();
                case 8:
                case 9:
                    return detail.buildSummary().toString();
                case 6:
                    return detail.buildSummary().toString();
                case 7:
                    return detail.buildSummary().toString();
                default:
                    return ResourceUtil.getFormattedString(R.string.kk_im_not_support);
            }
        } else {
            return detail.buildSummary();
        }
    }

    /**
     * Cancels outstanding lookups in UserInfoCache and drops the list; the next fillData starts a
     * new one.
     */
    public void clearPending() {
        if (pendingIds != null) {
            for (int i = 0; i < pendingIds.size(); i++) {
                String id = pendingIds.get(i);
                UserInfoCache.getInstance().removePending(id);
            }
            pendingIds = null;
        }
    }

    static class ViewHolder {
        View rootView;
        protected ImageView avatarView;
        protected ImageView levelView;
        protected TextView nicknameView;
        protected TextView titleView;
        protected TextView unreadView;
        protected TextView timeView;
        protected TextView privateChatView;
    }
}
